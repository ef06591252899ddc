/*
 * Holds a request's body parameters alongside what HttpRequest keeps. The constructor defaults the
 * method to GET, and the add methods forward to the superclass helpers.
 */
package com.belvalin.hs.g.fdm.common.http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 请求参数：query 参数、body 参数（JSON / 表单）、请求头
 */
public class RequestParams extends HttpRequest {

    protected List<FormParam> bodyParams = new ArrayList<>();

    public RequestParams() {
        method = "GET";
    }

    /**
     * 批量添加 query 参数，map 可为 null
     */
    public void addParams(Map<String, String> map) {
        // A null map is ignored. Entries are added in the map's iteration order.
        if (null != map) {
            for (String key : map.keySet()) {
                addParam(key, map.get(key));
            }
        }
    }

    public void addBodyParam(String name, String value) {
        // Null or empty values are dropped, so neither the form field nor the list gets an entry.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        addFormField(name, value);
        // Each accepted value is recorded twice: once through addFormField and once in the list.
        bodyParams.add(new FormParam(name, value));
    }
}
