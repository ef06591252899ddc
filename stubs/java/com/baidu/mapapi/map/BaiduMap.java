/* Stand-in for the Baidu map SDK's BaiduMap (not served on Maven Central): keeps what is set on it; nothing is drawn. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Each setter stores its value in a field that its getter returns, and setMapStatus keeps only the
 * MapStatus inside the update.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MapStatus mapStatus = new MapStatus.Builder().build();
    private final List<OverlayOptions> overlays = new ArrayList<>();

    BaiduMap() {
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMapStatus(MapStatusUpdate update) {
        this.mapStatus = update.mapStatus;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void addOverlays(List<OverlayOptions> options) {
        overlays.addAll(options);
    }
}
