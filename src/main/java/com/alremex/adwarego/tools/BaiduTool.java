/*
 * Starts one Baidu location client for the whole process and publishes the first usable fix
 * through public static fields. The first call to initLocation asks for high-accuracy, GPS-enabled
 * results in gcj02 coordinates every second, with address lookup, and then starts the client.
 * Later calls do nothing because isRun is never reset. The listener keeps receiving results until
 * one has both city and district, then stores them with the coordinates and stops the client.
 */
package com.alremex.adwarego.tools;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduTool {
    /**
     * These stay at 0.0, 0.0 and null until a result with city and district arrives.
     */
    public static double latitude;
    public static double longitude;
    public static String addressStr;
    private static boolean isRun=false;
    public static void initLocation(Context ctx){
        if(!isRun){
            isRun = true;
            // The application context is used so the client does not hold on to the caller's
            // context.
            final LocationClient mLocationClient = new LocationClient(ctx.getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
            option.setCoorType("gcj02");//设置返回的定位结果坐标系
            int span = 1000;
            option.setScanSpan(span);//设置发起定位请求的间隔(ms)
            option.setIsNeedAddress(true);//需要地址信息
            option.setOpenGps(true);//使用gps
            option.setLocationNotify(true);//设置当gps有效时按照1S1次频率输出GPS结果
            option.setIgnoreKillProcess(true);//stop时不杀死定位服务进程
            option.setIsNeedLocationPoiList(true);//需要POI结果，可以在BDLocation.getPoiList()中获得
            mLocationClient.setLocOption(option);

//注册监听器
            BDLocationListener myListener = new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (location == null)
                        L.e("location："+"null");
                        else
                        L.e("location："+location.getCity()+"/"+location.getDistrict());
                    // A city or district that is null or the literal text "null" is skipped, and
                    // the next one-second result is awaited. For city A and district B, the
                    // address becomes "A/B".
                    if (location != null && location.getCity()!=null&&location.getDistrict()!=null&&!"null".equals(location.getCity())&&!"null".equals(location.getDistrict())){
                        addressStr = location.getCity()+"/"+location.getDistrict();
                        latitude=location.getLatitude();
                        longitude=location.getLongitude();
                        //取到城市和区后停止定位
                        if (!TextUtils.isEmpty(addressStr)){
                            mLocationClient.stop();
                        }

                    }
                }
            };
            mLocationClient.registerLocationListener(myListener);
            mLocationClient.start();
        }
    }
}
