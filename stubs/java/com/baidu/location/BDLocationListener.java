/** Stand-in for Baidu location SDK's BDLocationListener: receives location results. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
