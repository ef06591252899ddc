/*
 * Builds request parameters that carry a fixed set of device and app headers plus a signature
 * header computed over them. The constructor adds each header both to the request and to a
 * separate list, so only those headers take part in signing. buildRequest then sorts that list and
 * signs it together with the request content just before the request is built. The signed content
 * depends on method and content type: sorted name=value pairs for multipart POST, the prepared
 * body for other POSTs, and the query string otherwise.
 */
package com.belvalin.hs.g.cn.patient.api;

import okhttp3.Headers;
import okhttp3.Request;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.belvalin.hs.g.cn.patient.BaseApp;
import com.belvalin.hs.cn.patient.util.SignUtils;
import com.belvalin.hs.g.fdm.common.http.FormParam;
import com.belvalin.hs.g.fdm.common.http.KeyValue;
import com.belvalin.hs.g.fdm.common.http.RequestParams;
import com.belvalin.hs.g.fdm.common.model.KeyValuePair;
import com.belvalin.hs.g.fdm.common.http.NameValue;
import com.belvalin.hs.g.fdm.common.util.ScreenUtils;
import com.belvalin.hs.g.fdm.common.util.UriUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;

public class SignedRequestParams extends RequestParams {


    /**
     * 参与签名的headers
     */
    private final ArrayList<KeyValue> headers = new ArrayList<>();


    public SignedRequestParams(){
        // JSON is the default content type, so POSTs that are not multipart are signed over their
        // prepared body.
        setContentType("application/json");

        Context context = BaseApp.getContext();

        addHeader("version", "1.0");
        headers.add(new KeyValue("version", "1.0"));
        addHeader("app-version", ScreenUtils.getAppVersion(context));
        headers.add(new KeyValue("app-version", ScreenUtils.getAppVersion(context)));
        addHeader("device", ScreenUtils.getDeviceId(context));
        headers.add(new KeyValue("device", ScreenUtils.getDeviceId(context)));
        String mac = ScreenUtils.getMacAddress();
        addHeader("mac", mac);
        headers.add(new KeyValue("mac", mac));
        addHeader("screen-width", "" + ScreenUtils.getScreenWidth());
        headers.add(new KeyValue("screen-width", "" + ScreenUtils.getScreenWidth()));
        addHeader("screen-height", "" + ScreenUtils.getScreenHeight());
        headers.add(new KeyValue("screen-height", "" + ScreenUtils.getScreenHeight()));
        addHeader("platform", "android");
        headers.add(new KeyValue("platform", "android"));
        addHeader("os-version", ScreenUtils.getOsVersion());
        headers.add(new KeyValue("os-version", ScreenUtils.getOsVersion()));
        addHeader("model", ScreenUtils.getModel());
        headers.add(new KeyValue("model", ScreenUtils.getModel()));

        // The token comes from the account singleton, so a request built with no signed-in user
        // carries no access-token header and none is signed.
        String token = AccountManager.getInstance().getUser().getToken();
        if(!TextUtils.isEmpty(token)){
            addHeader("access-token", token);
            headers.add(new KeyValue("access-token", token));
        }

        String channel;
        try {
            // Reads the channel name from the application's manifest meta-data; a missing
            // meta-data bundle throws here and falls into the catch.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            channel = "channel";
            e.printStackTrace();
        }
        // Falls back to the literal "channel" when the entry is absent or empty, so the channel
        // header is always sent.
        if (TextUtils.isEmpty(channel)) {
            channel = "channel";
        }
        addHeader("channel", channel);
        headers.add(new KeyValue("channel", channel));
    }

    private void addSignature(){
        try{
            // Sorted by key so the signed order does not depend on the order in which headers were
            // added.
            Collections.sort(headers, new Comparator<KeyValue>() {
                public int compare(KeyValue o1, KeyValue o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            if("POST".equals(method)){
                StringBuilder sb = new StringBuilder();
                if("multipart/form-data".equals(contentType)){
                    // Multipart form fields are signed in name order, and fields with empty values
                    // are skipped. For fields b=2, a=1 and c empty, the signed text is "a=1&b=2".
                    Collections.sort(bodyParams, new Comparator<FormParam>() {
                        public int compare(FormParam o1, FormParam o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    for(FormParam param : bodyParams){
                        if (TextUtils.isEmpty(param.getValue()))//去掉value为空的参数
                            continue;
                        sb.append(param.getName()).append("=").append(param.getValue()).append("&");
                    }
                    //去掉最后一个"&"符号
                    if(sb.toString().endsWith("&")){
                        sb.deleteCharAt(sb.length() - 1);
                    }
                } else {
                    // Serializes the body params into the body field so the signed text matches
                    // what is sent.
                    prepareBody();//构造实体本文
                    String postBody = this.body;
                    if (!TextUtils.isEmpty(postBody)) {
                        sb.append(postBody);
                    }
                }
                addHeader("signature", SignUtils.sign(new ArrayList<KeyValuePair>(headers), sb.toString()));
            }else{
                // Requests other than POST are signed over the query string produced by
                // getQueryString(true).
                addHeader("signature", SignUtils.sign(new ArrayList<KeyValuePair>(headers), getQueryString(true)));
            }
        }catch (Exception e){
            // Any failure is printed, and the request goes out without a signature header.
            e.printStackTrace();
        }
    }


    @Override
    public Request buildRequest() {
        addSignature();
        return super.buildRequest();
    }

    /**
     * Records the url and copies its non-empty query parameters into these params so they are
     * signed. For "...?a=1&b=", only a=1 is added.
     */
    public void addQueryParams(String url) {
        this.url = url;
        Uri uri = Uri.parse(url);
        Set<String> queryParams = UriUtils.getQueryParameterNames(Uri.parse(url));
        if (queryParams != null) {
            for (String queryKey : queryParams) {
                String value = uri.getQueryParameter(queryKey);
                if (!TextUtils.isEmpty(value)) {
                    addParam(queryKey, value);
                }
            }
        }
    }

    public ArrayList<NameValue> toHeaderList() {
        // Builds the full request, signature included, to read its final headers.
        Headers headers = this.buildRequest().headers();
        ArrayList<NameValue> data = new ArrayList<>();
        int size = headers.size();
        for (int i = 0; i < size; i++) {
            // Names are lower-cased with Locale.US so the conversion does not depend on the device
            // locale.
            String key = headers.name(i).toLowerCase(Locale.US); //key提交前全部变小写
            data.add(new KeyValue(key, headers.value(i)));
        }
        return data;
    }
}
