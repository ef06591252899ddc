/*
 * Stores the server app config under one cache key and reads parts of it back. Each getter
 * deserializes the whole stored object and returns null when nothing is stored. saveAppConfig
 * overwrites the previous config.
 */
package com.belvalin.hs.g.cn.patient.cache;

import com.belvalin.hs.g.cn.patient.BaseApp;
import com.belvalin.hs.g.cn.patient.entity.AppConfig;
import com.belvalin.hs.g.fdm.common.util.CacheUtil;

public class AppConfigCache {
    public AppConfig.AppUpdate getAppUpdate(){
        AppConfig cache=CacheUtil.getObject(BaseApp.getInstance(),"key_app_config", AppConfig.class);
        if(cache!=null){
            return cache.appUpdate;
        }

        return null;
    }
    public void saveAppConfig(AppConfig appConfig){
        CacheUtil.putObject(BaseApp.getInstance(),"key_app_config",appConfig);
    }
    public String getHospitalVersion(){
        AppConfig cache=CacheUtil.getObject(BaseApp.getInstance(),"key_app_config", AppConfig.class);
        if(cache!=null){
            return cache.hospital;
        }

        return null;
    }
}
