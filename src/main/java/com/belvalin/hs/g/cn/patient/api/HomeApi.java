/*
 * Issues the two home-screen requests: the home content as a signed GET, and the electronic health
 * record as a signed POST with no extra parameters. Results go straight to the caller's callback.
 */
package com.belvalin.hs.g.cn.patient.api;

import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.HttpUtil;

public class HomeApi {
    private HttpUtil client = new HttpUtil();

    /*首页内容*/
    public void getHome(RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        client.get("https://www.service.example/fusCN/api/home", params, callback);
    }

    /*获取电子健康档案*/
    public void getHealthRecord(RequestCallback callback) {
        SignedRequestParams params = new SignedRequestParams();
        client.post("https://www.service.example/fusCN/api/HealthRecord", params, callback);
    }
    /*获取电子健康档案*/
}
