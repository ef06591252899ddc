/*
 * Reads and writes the hospital list under one cache key through the application context. Each
 * save replaces the whole stored list.
 */
package com.belvalin.hs.g.cn.patient.cache;

import com.belvalin.hs.g.cn.patient.BaseApp;
import com.belvalin.hs.g.cn.patient.entity.api.HospitalItem;
import com.belvalin.hs.g.fdm.common.util.CacheUtil;

import java.util.List;

public class HospitalCache {
    public List<HospitalItem> getHospitals(){
        return CacheUtil.getList(BaseApp.getInstance(), "hospital_info", HospitalItem.class);
    }
    public void saveHospitals(List<HospitalItem> hospitalItem){
        CacheUtil.putList(BaseApp.getInstance(),"hospital_info",hospitalItem);
    }
}
