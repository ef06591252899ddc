/*
 * Collects the pieces of an HTTP request and turns them into an OkHttp Request in buildRequest.
 * Query params are appended to the URL, and a download path adds a Range header for resuming. For
 * methods that need a body, the content type picks the encoding: form-urlencoded uses formFields,
 * JSON uses body (built from formFields by prepareBody when empty), multipart uses formFields plus
 * files. Headers go straight into the shared Request.Builder as they are added, and buildRequest
 * reuses that builder, so its state carries over between calls.
 */
package com.belvalin.hs.g.fdm.common.http;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
    /**
     * Receives headers from addHeader at once; url, method and body are only applied in
     * buildRequest.
     */
    private final Request.Builder requestBuilder;
    protected String method;
    protected String url;
    protected String body;
    /**
     * Compared by exact string in buildRequest to choose the body encoding.
     */
    protected String contentType = "application/json";
    protected String charset = "UTF-8";

    /**
     * Query parameters, read by buildRequest, getQueryString and toString.
     */
    protected List<NameValue> params;
    protected List<NameValue> formFields;
    protected List<FileParam> files;
    private String downloadPath;

    private boolean enabled = true;
    private boolean resumable = true;

    public HttpRequest() {
        requestBuilder = new Request.Builder();
    }

    public void setJsonBody(Object entity) {
        this.body = JSON.toJSONString(entity);
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * A null value is sent as an empty string; header replaces any earlier value of the same name
     * instead of adding a second one.
     */
    public void addHeader(String name, String val) {
        val = null == val ? "" : val;
        requestBuilder.header(name, val);
    }

    public void addHeaders(Map<String, String> headers) {
        if (null == params) {
            params = new ArrayList<>();
        }
        if (null != headers) {
            for (String key : headers.keySet()) {
                addHeader(key, headers.get(key));
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Empty or null values are dropped, so a parameter is never sent blank.
     */
    public void addParam(String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (null == params) {
            params = new ArrayList<>();
        }

        params.add(new NameValuePair(name, value));
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    /**
     * Joins name=value pairs with & and no URL encoding. Example: params b=2 and a=1, sorted, give
     * a=1&b=2. Sorting reorders the params list itself, so later buildRequest output follows the
     * sorted order too.
     */
    public String getQueryString(boolean sortByNaturalOrder) {
        StringBuilder result = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            if (sortByNaturalOrder) {
                Collections.sort(params, new Comparator<NameValue>() {
                    @Override
                    public int compare(NameValue lhs, NameValue rhs) {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                });
            }

            for (NameValue item : params) {
                if (!TextUtils.isEmpty(item.getValue()))
                    result.append(item.getName()).append("=").append(item.getValue()).append("&");
            }
            // Removes the single trailing separator; an empty result stays empty.
            if (result.toString().endsWith("&")) {
                result.deleteCharAt(result.length() - 1);
            }
        }
        return result.toString();
    }

    public Request buildRequest() {
        HttpUrl httpUrl = HttpUrl.parse(url);

        if (params != null && !params.isEmpty()) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (NameValue item : params) {
                // addQueryParameter encodes each name and value, unlike getQueryString.
                urlBuilder = urlBuilder.addQueryParameter(item.getName(), item.getValue());
            }

            httpUrl = urlBuilder.build();
        }
        requestBuilder.url(httpUrl);
        // Resume a partial download from the size of the existing file
        if (resumable && downloadPath != null) {
            File file = new File(downloadPath);
            if (file.exists()) {
                // Example: a 1024-byte partial file sends RANGE: bytes=1024-, asking for the rest
                // from that offset.
                requestBuilder.header("RANGE", "bytes=" + file.length() + "-");
            }
        }

        // Sent for every method, including GET, e.g. application/json;charset=UTF-8.
        requestBuilder.header("Content-Type", contentType + ";charset=" + charset);
        if (HttpMethod.requiresRequestBody(method)) {
            // Ensures body is non-null for the JSON branch; the form and multipart branches read
            // formFields and ignore body.
            prepareBody();
            if ("application/x-www-form-urlencoded".equals(contentType)) {
                FormBody.Builder formBuilder = new FormBody.Builder();
                if (formFields != null && !formFields.isEmpty()) {
                    for (NameValue item : formFields) {
                        formBuilder.add(item.getName(), item.getValue());
                    }
                }
                requestBuilder.method(method, formBuilder.build());
            } else if ("application/json".equals(contentType)) {
                requestBuilder.method(method, RequestBody.create(MediaType.parse(contentType), body));
            } else if ("multipart/form-data".equals(contentType)) {
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

                if (formFields != null && !formFields.isEmpty()) {
                    for (NameValue item : formFields) {
                        builder.addFormDataPart(item.getName(), item.getValue());
                    }
                }
                if (files != null && !files.isEmpty()) {
                    for (FileParam file : files) {
                        // Each file part uses its own file name and media type, falling back to
                        // the file's name and application/octet-stream.
                        builder.addFormDataPart(file.fieldName, file.getFileName(), RequestBody.create(MediaType.parse(file.getMediaType()), file.file));
                    }
                }
                requestBuilder.method(method, builder.build());
            }
        } else {
            requestBuilder.method(method, null);
        }

        return requestBuilder.build();
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void addFormField(String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        if (null == formFields) {
            formFields = new ArrayList<>();
        }

        formFields.add(new NameValuePair(name, value));
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public boolean isResumable() {
        return resumable;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    /**
     * When no body was set, serialises formFields into a JSON object, so a body from setJsonBody
     * wins over the fields. A JSONException is only printed and leaves body as it was, and a null
     * body becomes empty.
     */
    public void prepareBody() {
        if (TextUtils.isEmpty(body) && formFields != null) {
            JSONObject json = new JSONObject();
            try {
                for (NameValue item : formFields) {
                    json.put(item.getName(), item.getValue());
                }
                body = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        body = null == body ? "" : body;
    }

    /**
     * Repeats buildRequest's URL building for logging; calling it runs prepareBody, so it can fill
     * body from formFields as a side effect.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(method + "->");
        HttpUrl httpUrl = HttpUrl.parse(url);

        if (params != null && !params.isEmpty()) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (NameValue item : params) {
                urlBuilder = urlBuilder.addQueryParameter(item.getName(), item.getValue());
            }

            httpUrl = urlBuilder.build();
        }

        result.append(httpUrl.toString());
        prepareBody();
        if (!TextUtils.isEmpty(body)) {
            result.append("\t[body:" + body + "]");
        }

        return result.toString();
    }

    /**
     * One multipart file part; fileName and mediaType are optional overrides.
     */
    private static class FileParam {
        public String fieldName;
        public File file;
        private String fileName;
        private String mediaType;

        public String getFileName() {
            return fileName != null ? fileName : file.getName();
        }

        public String getMediaType() {
            return TextUtils.isEmpty(mediaType) ? "application/octet-stream" : mediaType;
        }
    }
}
