/*
 * App version data with all fields as strings, plus a wrapper that holds one instance under data.
 */
package com.alremex.adwarego.entity;

/**
 * 版本对应的实体类
 */
public class VersionInfo {

    public static class MainVersionJson {
        public VersionInfo data;
    }

    public String appVersionName;
    public String url;
    public String appType;
    public String appVersionNum;
    public String time;
    public String cpmpelUp;

}
