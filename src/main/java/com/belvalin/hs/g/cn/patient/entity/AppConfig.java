/*
 * Groups app configuration into a top-level hospital value plus two nested holders, one for shared
 * settings and one for update information, with no logic of its own.
 */
package com.belvalin.hs.g.cn.patient.entity;

public class AppConfig {

    public String hospital;
    public Common common;
    public AppUpdate appUpdate;

    public static class Common {
        public String publicKey;
        public String nfc_prefix;
    }

    public static class AppUpdate {
        public boolean hasUpdate;
        public boolean forceUpdate;
        public String appVersion;
        public String updateMsg;
        public String androidUrl;
        public String packageSize;
    }

}
