/*
 * Persists the User object under one cache key. clear overwrites that key with a string rather
 * than removing it.
 */
package com.belvalin.hs.g.cn.patient.cache;

import com.belvalin.hs.g.cn.patient.BaseApp;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.fdm.common.util.CacheUtil;

public class UserCache {
    public User load(){
        return CacheUtil.getObject(BaseApp.getInstance(),"user_info", User.class);
    }
    public void save(User user){
        CacheUtil.putObject(BaseApp.getInstance(),"user_info",user);
    }
    public void clear(){
        CacheUtil.putString(BaseApp.getInstance(),"user_info","");
    }
}
