/*
 * Provides one shared location client and forwards its fixes to the most recently supplied
 * callback and to EventBus subscribers. requestLocation lazily builds and configures the client,
 * creates a single listener once, registers it, starts the client if needed and asks for a fix;
 * stopLocation unregisters and, if running, tears the client down so the next request rebuilds it.
 * The last fix with non-zero coordinates is kept and survives stopping.
 */
package com.belvalin.hs.g.cn.patient.api;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belvalin.hs.g.cn.patient.BaseApp;

import org.greenrobot.eventbus.EventBus;

public class LocationHelper {
    private static LocationHelper instance;
    private LocationClient locationClient = null;
    private BDLocationListener locationListener;
    /**
     * Only the latest callback is kept; the one listener reads this field, so an earlier caller
     * stops receiving fixes once another requests.
     */
    private LocationCallback locationCallback;
    private BDLocation lastLocation;

    public interface LocationCallback {
        void onStart();
        void onLocation(BDLocation location);
        void onFail();
    }
    private LocationHelper() {}

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * High-accuracy mode, coordinate type "bd09ll", a repeat interval of 10000, and address and
     * direction data are requested.
     */
    private void initLocationClient() {
        this.locationClient = new LocationClient(BaseApp.getContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(10000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
    }

    public void requestLocation(final LocationCallback callback) {
        try {
            if (callback != null) {
                // onStart fires before any setup, so onFail can follow it when setup throws.
                callback.onStart();
            }
            this.lastLocation = this.getLastLocation();
            this.locationCallback = callback;
            if (this.locationClient == null) {
                this.initLocationClient();
            }
            if (this.locationListener == null) {
                this.locationListener = new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {
                        // Only keep fixes with real coordinates as the last known location
                        if (bdLocation != null && (bdLocation.getLatitude() != 0d && bdLocation.getLongitude() != 0d)) {
                            lastLocation = bdLocation;
                        }
                        if (locationCallback != null) {
                            locationCallback.onLocation(bdLocation);
                        }
                        // Posts the last stored fix, not necessarily this one, so subscribers get
                        // nothing until a fix with real coordinates has arrived.
                        if (lastLocation != null) {
                            EventBus.getDefault().post(lastLocation);
                        }
                    }
                };
            }
            locationClient.registerLocationListener(this.locationListener);
            if (!locationClient.isStarted()) {
                locationClient.start();
            }
            // Requests a fix only when the client reports started.
            if (locationClient != null && locationClient.isStarted()) {
                locationClient.requestLocation();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail();
            }
        }
    }

    public BDLocation getLastLocation() {
        return this.lastLocation;
    }

    /**
     * The listener is always unregistered, but the client and listener are cleared only when the
     * client was running; otherwise they are kept and reused by the next request.
     */
    public void stopLocation() {
        if (this.locationClient != null) {
            if (this.locationListener != null) {
                this.locationClient.unRegisterLocationListener(locationListener);
            }
            if (this.locationClient.isStarted()) {
                this.locationClient.stop();
                this.locationClient = null;
                this.locationListener = null;
            }
        }
    }
}
