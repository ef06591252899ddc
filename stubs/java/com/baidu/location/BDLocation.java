/* Stand-in for the Baidu location SDK (a device; not served on Maven Central): one location report, with the type codes the callers test. */
package com.baidu.location;

public class BDLocation {
    /** A position was fixed. */
    public static final int TypeGpsLocation = 61;
    /** No position can be had (the callers treat it as a failure). */
    public static final int TypeCriteriaException = 62;

    private double latitude;
    private double longitude;
    private int locType;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** Accuracy in metres; a position given exactly has none to report. */
    public float getRadius() {
        return 0f;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }
}
