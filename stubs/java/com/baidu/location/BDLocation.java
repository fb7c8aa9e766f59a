/** Stand-in for Baidu location SDK's BDLocation: one location result (built by the stand-in LocationClient). */
package com.baidu.location;

/**
 * Only city, district and coordinates, unlike the SDK's far larger class.
 */
public class BDLocation {

    private final String city;
    private final String district;
    private final double latitude;
    private final double longitude;

    BDLocation(String city, String district, double latitude, double longitude) {
        this.city = city;
        this.district = district;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
