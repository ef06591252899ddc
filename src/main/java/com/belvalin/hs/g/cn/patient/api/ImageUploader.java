/*
 * Uploads a list of local image files one at a time with the upload SDK and reports the keys the
 * service returns. uploadImages checks the inputs, applies an optional server override, and starts
 * the first upload; a per-call completion handler then chains each next file and finally hands the
 * collected keys to the caller's callback. The upload manager and the last applied server are
 * shared across calls, while each call's progress lives only in its own handler.
 */
package com.belvalin.hs.g.cn.patient.api;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.belvalin.hs.g.cn.patient.entity.QiniuToken;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.exception.AppException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class ImageUploader {
    private static ImageUploader instance;
    /**
     * Replaced whenever applyServer sees a new server value; starts with the default
     * configuration.
     */
    private UploadManager uploadManager;
    /**
     * Last server value applied, so the manager is rebuilt only when the property changes.
     */
    private String server;

    private ImageUploader() {
        Configuration configuration = new Configuration.Builder().build();
        this.uploadManager = new UploadManager(configuration);
    }

    // 设置了 patient.server 时上传到该服务器
    private void applyServer() {
        // The manager is rebuilt from the URI's authority (host and optional port) as a fixed
        // zone, with HTTPS only when the scheme is exactly "https"; an unset, empty or unchanged
        // value keeps the current manager.
        String target = System.getProperty("patient.server");
        if (target != null && target.length() > 0 && !target.equals(server)) {
            URI uri = URI.create(target);
            Configuration configuration = new Configuration.Builder()
                    .zone(new FixedZone(new String[]{uri.getAuthority()}))
                    .useHttps("https".equals(uri.getScheme()))
                    .build();
            this.uploadManager = new UploadManager(configuration);
            this.server = target;
        }
    }

    public static ImageUploader getInstance() {
        if (instance == null) {
            synchronized (ImageUploader.class) {
                if (instance == null) {
                    instance = new ImageUploader();
                }
            }
        }
        return instance;
    }

    /**
     * The SDK call gets a null key, so the stored key comes from the service and is read back from
     * the response in the handler.
     */
    private String uploadFile(QiniuToken token, String filePath, UpCompletionHandler callback) {
        String fileKey = this.generateFileName();
        if (uploadManager != null) {
            this.uploadManager.put(filePath, null, token.token, callback, null);
        }
        return fileKey;
    }

    private String generateFileName() {
        // An uppercased random UUID with a ".jpg" suffix.
        return UUID.randomUUID().toString().toUpperCase() + ".jpg";
    }

    public void uploadImages(QiniuToken token, final List<String> filePaths, RequestCallback<String> callback) {
        // An empty or null list returns at once without calling the callback at all, so callers
        // must not wait for onFinish here.
        if (filePaths == null || filePaths.isEmpty()) {
            return;
        }
        // A missing token fails immediately with onFailure then onFinish, the same pair every
        // failure path uses.
        if (token == null) {
            if (callback != null) {
                callback.onFailure(new AppException("提交失败"));
                callback.onFinish();
            }
            return;
        }
        ImageUploadCallback uploadCallback = new ImageUploadCallback(token, filePaths, callback);
        // Failures while applying the server or starting the first upload are reported through the
        // callback rather than thrown.
        try {
            applyServer();
            this.uploadFile(token, filePaths.get(0), uploadCallback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(new AppException("提交失败"));
                callback.onFinish();
            }
        }
    }

    // Uploads the files one after another and collects the keys returned for them
    private class ImageUploadCallback implements UpCompletionHandler {
        /**
         * Holds one upload batch's progress: index points at the file being uploaded and
         * uploadedKeys grows in file order.
         */
        private RequestCallback<String> callback;
        private List<String> filePaths;
        private List<String> uploadedKeys;
        private int index;
        private QiniuToken token;

        private ImageUploadCallback(QiniuToken token, List<String> filePaths, RequestCallback<String> callback) {
            this.index = 0;
            this.callback = callback;
            this.filePaths = filePaths;
            this.token = token;
            this.uploadedKeys = new ArrayList<>();
        }

        @Override
        public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
            // A response that is not OK stops the chain and reports failure; later files are never
            // uploaded.
            if (responseInfo != null && responseInfo.isOK()) {
                // A null JSON body adds no key but still advances, so the key list can be shorter
                // than the file list.
                if (jsonObject != null) {
                    try {
                        this.uploadedKeys.add((String) jsonObject.get("key"));
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onFailure(new AppException("提交失败"));
                            callback.onFinish();
                            return;
                        }
                    }
                }
                // With three files, index goes 1 and 2 while starting the remaining uploads, and
                // on reaching 3 onSuccess receives all collected keys.
                index++;
                if (index < filePaths.size()) {
                    try {
                        ImageUploader.this.uploadFile(this.token, filePaths.get(index), this);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure(new AppException("提交失败"));
                            callback.onFinish();
                        }
                    }
                } else if (callback != null) {
                    callback.onSuccess(this.uploadedKeys);
                    callback.onFinish();
                }
            } else if (this.callback != null) {
                this.callback.onFailure(new AppException("提交失败"));
                this.callback.onFinish();
            }
        }
    }
}
