package com.belvalin.hs.app.fdm.common.util;

public class DialogUtils extends com.belvalin.hs.g.fdm.common.util.DialogUtils {
}
