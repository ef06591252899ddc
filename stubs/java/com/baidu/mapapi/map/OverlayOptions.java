/* Stand-in for the Baidu map SDK's OverlayOptions (not served on Maven Central): what is added to a map. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
