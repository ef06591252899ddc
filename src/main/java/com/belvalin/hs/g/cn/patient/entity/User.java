/*
 * Carries the logged-in user's identity, token and status codes. It builds the signed parameter
 * sets for password login and for verification-code login. The password and the code are marked so
 * fastjson leaves them out of serialized JSON.
 */
package com.belvalin.hs.g.cn.patient.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.belvalin.hs.g.cn.patient.api.SignedRequestParams;

/**
 * 登录用户信息
 */
public class User {
    public String id;
    public String account;
    public String token;
    public String registerId;
    public String name;
    public String personcard;
    /**
     * 实名认证状态：1 已认证，2 审核中
     */
    public String verifyStatus;
    /**
     * 签约状态：1 未签约，2 已签约，3 签约审核中
     */
    public String signStatus;

    /**
     * Marked on both the field and its getter, so fastjson writes neither when it serializes the
     * user.
     */
    @JSONField(serialize = false)
    public String pwd;
    @JSONField(serialize = false)
    public String verify_code;

    @JSONField(serialize = false)
    public String getPwd() {
        return pwd;
    }

    public String getToken() {
        return token;
    }

    public String getRegisterId() {
        return registerId;
    }

    /**
     * Compares against the literal codes listed on signStatus; a null status gives false for both
     * checks.
     */
    public boolean hasSigned() {
        return "2".equals(signStatus);
    }

    public boolean signing() {
        return "3".equals(signStatus);
    }

    public SignedRequestParams buildLoginParams() {
        SignedRequestParams params = new SignedRequestParams();
        params.addParam("account", account);
        params.addParam("password", getPwd());
        return params;
    }

    public SignedRequestParams buildFastLoginParams() {
        SignedRequestParams params = new SignedRequestParams();
        params.addParam("account", account);
        params.addParam("verificationCode", verify_code);
        return params;
    }
}
