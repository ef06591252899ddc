/*
 * Fetches the server's version config and stores it in AppConfigCache, then serves the app-update
 * info and hospital version from that cache. Both getters return null until some config has been
 * saved. HospitalRepository reads getHospitalVersion after it refreshes the hospital list.
 */
package com.belvalin.hs.g.cn.patient.api;

import com.belvalin.hs.g.cn.patient.cache.AppConfigCache;
import com.belvalin.hs.g.cn.patient.entity.AppConfig;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.HttpUtil;

public class DictRepository {
    private HttpUtil client = new HttpUtil();
    private AppConfigCache appConfigCache = new AppConfigCache();

    private DictRepository() {
    }

    private static DictRepository instance;

    public static DictRepository getInstance() {
        if (instance == null) {
            synchronized (DictRepository.class) {
                if (instance == null) {
                    instance = new DictRepository();
                }
            }
        }

        return instance;
    }

    public void checkUpdate(final UpdateCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        client.get("https://www.service.example/fusCN/api/dict/version", params,
                new RequestCallback<AppConfig>() {
                    @Override
                    public void onSuccess(AppConfig result) {
                        super.onSuccess(result);
                        // The whole response replaces the cached config, so both getters reflect
                        // the latest successful call.
                        appConfigCache.saveAppConfig(result);
                        // callback is optional; with a null callback the response is still cached.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(Exception err) {
                        super.onFailure(err);
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public boolean shouldShowLoading() {
                        return false;
                    }

                    @Override
                    public boolean shouldShowErrorToast() {
                        return false;
                    }
                });
    }
    public AppConfig.AppUpdate getAppUpdate(){
        return appConfigCache.getAppUpdate();
    }
    public String getHospitalVersion(){
        return appConfigCache.getHospitalVersion();
    }

    public interface UpdateCallback {
        void onSuccess();

        void onFailure();
    }
}
