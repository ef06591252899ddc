/* Stand-in for the Baidu map SDK's MapStatusUpdate (not served on Maven Central): the status a map is moved to. */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }
}
