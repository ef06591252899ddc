/*
 * Adds DELETE to HttpUtil: it sets the URL on the params and reuses the shared send path.
 */
package com.belvalin.hs.g.fdm.common.util;

import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.http.RequestParams;

public class HttpHelper extends HttpUtil {

    public void delete(String url, RequestParams params, RequestCallback<?> callback) {
        params.setUrl(url);
        send("DELETE", params, callback);
    }
}
