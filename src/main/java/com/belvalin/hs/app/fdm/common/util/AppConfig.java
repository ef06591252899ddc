package com.belvalin.hs.app.fdm.common.util;

public class AppConfig extends com.belvalin.hs.g.fdm.common.util.AppConfig {
}
