package com.belvalin.hs.g.fdm.common.http;

import a.a.d.g;
import a.aa;
import a.ab;
import a.q;
import a.t;
import a.v;
import a.w;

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
    private final aa.a_2 requestBuilder;
    protected String method;
    protected String url;
    protected String body;
    protected String contentType = "application/json";
    protected String charset = "UTF-8";

    protected List<NameValue> params;
    protected List<NameValue> formFields;
    protected List<FileParam> files;
    private String downloadPath;

    private boolean enabled = true;
    private boolean resumable = true;

    public HttpRequest() {
        requestBuilder = new aa.a_2();
    }

    public void setJsonBody(Object entity) {
        this.body = JSON.toJSONString(entity);
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void addHeader(String name, String val) {
        val = null == val ? "" : val;
        requestBuilder.b(name, val);
    }

    public void addHeaders(Map<String, String> headers) {
        if (null == params) {
            params = new ArrayList<>();
        }
        if (null != headers) {
            for (String key : headers.keySet()) {
                addParam(key, headers.get(key));
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUrl(String url) {
        this.url = url;
    }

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
            if (result.toString().endsWith("&")) {
                result.deleteCharAt(result.length() - 1);
            }
        }
        return result.toString();
    }

    public aa buildRequest() {
        t httpUrl = t.e(url);

        if (params != null && !params.isEmpty()) {
            t.a_2 urlBuilder = httpUrl.m();
            for (NameValue item : params) {
                urlBuilder = urlBuilder.a(item.getName(), item.getValue());
            }

            httpUrl = urlBuilder.c();
        }
        requestBuilder.a(httpUrl);
        // Resume a partial download from the size of the existing file
        if (resumable && downloadPath != null) {
            File file = new File(downloadPath);
            if (file.exists()) {
                requestBuilder.a("RANGE", "bytes=" + file.length() + "-");
            }
        }

        requestBuilder.a("Content-Type", contentType + ";charset=" + charset);
        if (g.b(method)) {
            prepareBody();
            if ("application/x-www-form-urlencoded".equals(contentType)) {
                q.a_2 formBuilder = new q.a_2();
                if (formFields != null && !formFields.isEmpty()) {
                    for (NameValue item : formFields) {
                        formBuilder.a(item.getName(), item.getValue());
                    }
                }
                requestBuilder.a(method, formBuilder.a());
            } else if ("application/json".equals(contentType)) {
                requestBuilder.a(method, ab.create(v.a(contentType), body));
            } else if ("multipart/form-data".equals(contentType)) {
                w.a_2 builder = new w.a_2();

                if (formFields != null && !formFields.isEmpty()) {
                    for (NameValue item : formFields) {
                        builder.a(item.getName(), item.getValue());
                    }
                }
                if (files != null && !files.isEmpty()) {
                    for (FileParam file : files) {
                        builder.a(file.fieldName, file.getFileName(), ab.create(v.a(file.getMediaType()), file.file));
                    }
                }
                requestBuilder.a(method, builder.a());
            }
        } else {
            requestBuilder.a(method, (ab) null);
        }

        return requestBuilder.a();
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

    public void prepareBody() {
        if (TextUtils.isEmpty(body) && formFields != null) {
            JSONObject params = new JSONObject();
            try {
                for (NameValue item : formFields) {
                    params.put(item.getName(), item.getValue());
                }
                body = params.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        body = null == body ? "" : body;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(method + "->");
        t httpUrl = t.e(url);

        if (params != null && !params.isEmpty()) {
            t.a_2 urlBuilder = httpUrl.m();
            for (NameValue item : params) {
                urlBuilder = urlBuilder.a(item.getName(), item.getValue());
            }

            httpUrl = urlBuilder.c();
        }

        result.append(httpUrl.toString());
        prepareBody();
        if (!TextUtils.isEmpty(body)) {
            result.append("\t[body:" + body + "]");
        }

        return result.toString();
    }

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
