package com.belvalin.hs.app.fdm.common.util;

public class DeviceUtils extends com.belvalin.hs.g.fdm.common.util.DeviceUtils {
}
