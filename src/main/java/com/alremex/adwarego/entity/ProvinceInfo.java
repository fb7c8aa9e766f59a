/*
 * Province with its id, its name and an array of cities, plus a wrapper that holds an array of
 * provinces. Both province and city return only their name from toString, so rendering either one
 * as text shows its name.
 */
package com.alremex.adwarego.entity;

import java.io.Serializable;

/**
 * @Description: 省对应的实体类
 */
public class ProvinceInfo implements Serializable {

    public String Id;
    public String Name;
    public CityInfo[] Citys;

    @Override
    public String toString() {
        return Name;
    }

    public static class MainProvincesJson {
        public ProvinceInfo[] provincesList;
    }

    public static class CityInfo implements Serializable {
        public String ProvinceId;
        public String Id;
        public String Name;

        @Override
        public String toString() {
            return Name;
        }
    }

}
