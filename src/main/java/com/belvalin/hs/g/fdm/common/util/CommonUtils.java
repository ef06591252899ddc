/*
 * Empty base class whose protected constructor limits creation to subclasses and this package.
 */
package com.belvalin.hs.g.fdm.common.util;

/**
 * 通用工具类的基类。
 */
public class CommonUtils {

    protected CommonUtils() {
    }
}
