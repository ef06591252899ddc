package com.belvalin.hs.app.fdm.common.util;

public class ScreenUtils extends com.belvalin.hs.g.fdm.common.util.ScreenUtils {
}
