/* Stand-in for the Baidu location SDK (a device; not served on Maven Central): reports the position given by the system property patient.location ("lat,lng"), or a failed fix (type 62, no coordinates) when it is unset. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String LOCATION_PROPERTY = "patient.location";
    /** Shortest interval of repeated reports; a smaller scan span means one report. */
    private static final int MIN_SCAN_SPAN = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private BDLocation lastKnownLocation;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            reportLocation();
        }
    };

    /**
     * The context is ignored, whereas the SDK uses it to reach its location service.
     */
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

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            mainHandler.post(report);
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(report);
    }

    /** Asks for a report now (only while started). */
    public void requestLocation() {
        if (started) {
            mainHandler.removeCallbacks(report);
            mainHandler.post(report);
        }
    }

    /** The last fixed position, or null before the first fix. */
    public BDLocation getLastKnownLocation() {
        return lastKnownLocation;
    }

    private void reportLocation() {
        if (!started) {
            return;
        }
        BDLocation location = locate();
        if (location.getLocType() == BDLocation.TypeGpsLocation) {
            lastKnownLocation = location;
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
        int scanSpan = option.getScanSpan();
        if (started && scanSpan >= MIN_SCAN_SPAN) {
            mainHandler.postDelayed(report, scanSpan);
        }
    }

    /**
     * Fixes come only from the system property, never from the device; any value that is unset,
     * malformed or out of range gives the failed fix.
     */
    private static BDLocation locate() {
        BDLocation location = new BDLocation();
        location.setLocType(BDLocation.TypeCriteriaException);
        String setting = System.getProperty(LOCATION_PROPERTY);
        if (setting == null) {
            return location;
        }
        String[] parts = setting.split(",");
        if (parts.length != 2) {
            return location;
        }
        try {
            double latitude = Double.parseDouble(parts[0].trim());
            double longitude = Double.parseDouble(parts[1].trim());
            if (Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180) {
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                location.setLocType(BDLocation.TypeGpsLocation);
            }
        } catch (NumberFormatException ignore) {
        }
        return location;
    }
}
