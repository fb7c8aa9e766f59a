/**
 * Stand-in for Baidu location SDK's LocationClient. There is no GPS or location service here, so
 * start() delivers one fixed stand-in fix (Beijing, Dongcheng district, 39.9288 N 116.4164 E, gcj02)
 * to the registered listeners on the main looper; city and district only if an address was asked for.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String CITY = "北京市";
    private static final String DISTRICT = "东城区";
    private static final double LATITUDE = 39.9288;
    private static final double LONGITUDE = 116.4164;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            boolean address = option.isNeedAddress;
            BDLocation location = new BDLocation(address ? CITY : null, address ? DISTRICT : null,
                    LATITUDE, LONGITUDE);
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(deliver);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }
}
