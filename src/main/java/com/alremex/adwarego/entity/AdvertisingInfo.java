/*
 * Holds one banner advertisement entry, with every field kept as a string, plus a nested wrapper
 * for a list of entries.
 */
package com.alremex.adwarego.entity;

import java.util.ArrayList;

/**
 * @Description: Banner Url对应封装类
 */
public class AdvertisingInfo {

    public String advertisingId;
    public String title;
    public String advertisingUrl;
    public String sortPosition;
    public String supplierId;
    public String isDelete;
    public String createTime;
    public String advertisingDetail;
    public String activityId;
    public String activityState;

    /**
     * Wrapper whose only member is the list of banner entries.
     */
    public static class AdJsonMain {
        public ArrayList<AdvertisingInfo> advertisingList;
    }

}
