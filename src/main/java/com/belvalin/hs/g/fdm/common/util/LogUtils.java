package com.belvalin.hs.g.fdm.common.util;

public class LogUtils extends Logger {
}
