/* Stand-in for the Baidu location SDK (a device; not served on Maven Central): the callback LocationClient reports to. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
