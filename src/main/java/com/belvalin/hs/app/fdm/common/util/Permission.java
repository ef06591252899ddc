/*
 * Enum mapping each constant to its Manifest.permission string; it has one constant, for fine
 * location.
 */
package com.belvalin.hs.app.fdm.common.util;

import android.Manifest;

/**
 * 运行时权限。
 */
public enum Permission {
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION);

    private final String permission;

    Permission(String permission) {
        this.permission = permission;
    }

    /**
     * Manifest.permission中的权限名
     */
    public String getPermission() {
        return permission;
    }
}
