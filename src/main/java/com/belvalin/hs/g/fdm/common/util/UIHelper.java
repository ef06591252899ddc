package com.belvalin.hs.g.fdm.common.util;

public class UIHelper extends DialogUtils {
}
