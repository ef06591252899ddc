/*
 * Keeps the signed-in user as a lazily created, process-wide singleton and sends the account,
 * verification, feedback and upload-token requests through one HttpHelper. Each request builds a
 * SignedRequestParams, which reads the token from this manager, so requests made while a user is
 * held carry that user's access token. Login results pass through WrappedCallback, which stores
 * the returned user via setUser before the caller sees it, and logout clears it. The user field
 * mirrors UserCache, and changes are broadcast on the default EventBus: AccountChangeEvent when an
 * account is set or a registered one is cleared, UserUpdateEvent when fields of the current user
 * change.
 */
package com.belvalin.hs.g.cn.patient.api;

import android.text.TextUtils;

import com.belvalin.hs.g.cn.patient.BaseApp;
import com.belvalin.hs.g.cn.patient.cache.UserCache;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.g.cn.patient.entity.event.UserUpdateEvent;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.util.HttpHelper;
import com.belvalin.hs.g.fdm.common.util.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;

public class AccountManager {
    public static int NO_VERIFY = 0;
    public static int VERIFY_PERSONAL = 1;
    public static int VERIFY_PENDING= 2;
    public static int VERIFIED = 1;
    public static int VERIFY_FAILED = 2;
    private User user;
    private HttpHelper http;
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile AccountManager instance;

    public AccountManager(){
        http = new HttpHelper();
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from creating two managers.
     */
    public static AccountManager getInstance() {
        if(instance == null){
            synchronized (AccountManager.class){
                if(instance == null){
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces both the in-memory user and the cached copy. The cache is cleared before saving so
     * nothing from a previous account remains, and listeners learn of the login through
     * AccountChangeEvent(true).
     */
    public void setUser(User user){
        this.user = user;
        final UserCache cache = new UserCache();
        cache.clear();
        cache.save(user);
        EventBus.getDefault().post(new AccountChangeEvent(true));
    }

    /**
     * 用户注册
     * @param user
     * @param callback
     */
    public void register(User user, RequestCallback callback){
        // Account, password and code go in the request body, unlike the verification-code calls
        // below, which send theirs as query parameters.
        String url = "https://www.patient-service.example/fusCN/api/account/register";
        SignedRequestParams params = new SignedRequestParams();
        params.addBodyParam("account", user.account);
        params.addBodyParam("password", user.getPwd());
        params.addBodyParam("verificationCode", user.verify_code);
        http.post(url, params, callback);
    }

    /**
     * 普通登录
     * @param user
     * @param callback
     */
    public void login(User user, RequestCallback callback){
        String url = "https://www.patient-service.example/fusCN/api/account/login";
        // The query parameters are built by the User itself, and WrappedCallback stores the
        // returned user before forwarding success.
        http.get(url, user.buildLoginParams(), new WrappedCallback(callback));
    }

    /**
     * 快速登录
     * @param user
     * @param callback
     */
    public void fastLogin(User user, RequestCallback callback){
        String url = "https://www.patient-service.example/fusCN/api/account/login";
        // Same endpoint as login; only the parameter set built by the User differs.
        http.get(url, user.buildFastLoginParams(), new WrappedCallback(callback));
    }

    /**
     * 注销
     * @param callback
     */
    public void logout(final RequestCallback<User> callback){
        String url = "https://www.patient-service.example/fusCN/api/account/logout";
        SignedRequestParams params = new SignedRequestParams();
        // The local user is cleared whether the server call succeeds or fails, so the app ends up
        // logged out locally even when the request does not go through.
        http.delete(url, params, new RequestCallback<User>(){
            @Override
            public void onSuccess(User obj) {
                super.onSuccess(obj);
                // Captured before clearUser sets the field to null, so the caller still receives
                // the account that was logged out.
                User loggedOut = user;
                clearUser();
                callback.onSuccess(loggedOut);
            }

            @Override
            public void onStart() {
                super.onStart();
                callback.onStart();
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                clearUser();
                callback.onFailure(e);
            }

            // Loading and error-toast choices are delegated to the caller's callback, so wrapping
            // does not change how the request is shown.
            @Override
            public boolean shouldShowLoading() {
                return callback.shouldShowLoading();
            }

            @Override
            public boolean shouldShowErrorToast() {
                return callback.shouldShowErrorToast();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }
        });
    }

    /**
     * 提交反馈
     * @param content
     * @param callback
     */
    public void submitFeedback(String content, RequestCallback callback){
        String url = "https://www.patient-service.example/fusCN/api/feedback";
        SignedRequestParams params = new SignedRequestParams();
        params.addBodyParam("content", content);
        http.post(url, params, callback);
    }

    /**
     * 用户找回密码
     * @param user
     * @param callback
     */
    public void resetPassword(User user, RequestCallback callback){
        String url = "https://www.patient-service.example/fusCN/api/account/password/reset";
        SignedRequestParams params = new SignedRequestParams();
        params.addBodyParam("account", user.account);
        params.addBodyParam("verificationCode", user.verify_code);
        params.addBodyParam("password", user.getPwd());
        http.post(url, params, callback);
    }

    /**
     * 发送验证码
     * @param mobile
     * @param codeType
     */
    public void sendVerificationCode(String mobile, int codeType, RequestCallback callback){
        String url = "https://www.patient-service.example/fusCN/api/verification-code";
        SignedRequestParams params = new SignedRequestParams();
        params.addParam("mobile", mobile);
        // The int is sent as its decimal text; for example, 2 becomes "2".
        params.addParam("codeType", "" + codeType);
        http.get(url, params, callback);
    }

    /**
     * 校验验证码
     * @param mobile
     * @param codeType
     * @param verificationCode
     */
    public void verifyVerificationCode(String mobile, int codeType, String verificationCode, RequestCallback callback){
        String url = "https://www.patient-service.example/fusCN/api/verification-code/verify";
        SignedRequestParams params = new SignedRequestParams();
        params.addParam("mobile", mobile);
        params.addParam("codeType", "" + codeType);
        params.addParam("verificationCode", verificationCode);
        http.get(url, params, callback);
    }

    /**
     * 验证身份证
     * @param name
     * @param identityNumber
     * @param callback
     */
    public void verifyIdentity(String name, String identityNumber, RequestCallback callback){
        String url = "https://www.patient-service.example/fusCN/api/verifyIdentity";
        SignedRequestParams params = new SignedRequestParams();
        params.addParam("name", name);
        params.addParam("identityNumber", identityNumber);
        http.get(url, params, callback);
    }

    /**
     *  获取身份验证地址
     * @param name
     * @param identityNumber
     * @param callback
     */
    public void verifyIdentityUrl(String name, String identityNumber, RequestCallback callback) {
        String url = "https://www.patient-service.example/fusCN/api/verifyIdentity/url";
        SignedRequestParams params = new SignedRequestParams();
        params.addParam("name", name);
        params.addParam("identityNumber", identityNumber);
        http.get(url, params, callback);
    }

    /**
     *  签名验证
     * @param name
     * @param personcard
     * @param callback
     */
    public void verifySign(String name, String personcard, final RequestCallback callback) {

        String url = "https://www.patient-service.example/fusCN/api/account/sign/verify";
        SignedRequestParams params = new SignedRequestParams();
        params.addBodyParam("personcard",personcard);
        params.addBodyParam("name",name);
        http.post(url, params, callback);
    }

    /**
     * 获取上传凭证
     * @param callback
     */
    public void fetchUploadToken(RequestCallback callback){
        String url = "https://www.patient-service.example/fusCN/files/uploadtoken";
        SignedRequestParams params = new SignedRequestParams();
        // Read through getUser, so when no user is stored the id of an empty User is sent.
        params.addParam("uid", getUser().id);
        http.get(url, params, callback);
    }

    /**
     * Loads from UserCache only when no user is held in memory. When neither exists, it returns a
     * new empty User on each call without storing it in the field.
     */
    public User getUser(){
        if(user == null){
            user = new UserCache().load();
        }
        return user == null ? new User() : user;
    }

    public boolean isRegistered(){
        // Registered means the user has a non-empty register id, so an empty User gives false.
        return !TextUtils.isEmpty(getInstance().getUser().getRegisterId());
    }

    public boolean isVerified(){
        // Compares the status text, so a null status counts as neither verified nor pending.
        return "1".equals(getUser().verifyStatus);
    }

    public boolean isVerifyPending(){
        return "2".equals(getUser().verifyStatus);
    }

    public void clearUser(){
        // Read before the field and cache are cleared, because afterwards getUser would yield an
        // empty User and this would always be false.
        boolean registered = isRegistered();
        if(user != null && registered){
            //注销时保留用户手机号，供登录用
            PreferenceUtils.putString(BaseApp.getContext(), "user_mobile", user.account);
        }
        user = null;
        new UserCache().clear();
        // AccountChangeEvent(false) is posted only when a registered account was present, so
        // clearing an empty or unregistered session posts nothing.
        if(registered) {
            EventBus.getDefault().post(new AccountChangeEvent(false));
        }
    }

    public void updateSignStatus(String signStatus) {
        getUser().signStatus = signStatus;
        // Persists the change so it survives a restart; UserUpdateEvent then tells listeners to
        // refresh.
        new UserCache().save(getUser());
        EventBus.getDefault().post(new UserUpdateEvent());
    }

    /**
     * Writes the three identity fields to the current user and persists them the same way
     * updateSignStatus does.
     */
    public void updateVerification(String name, String personcard, String verifyStatus) {
        getUser().name = name;
        getUser().personcard = personcard;
        getUser().verifyStatus = verifyStatus;
        new UserCache().save(getUser());
        EventBus.getDefault().post(new UserUpdateEvent());
    }

    /**
     * Forwards each step to the caller's callback after running its own base behaviour. On success
     * it first stores the user through setUser, so the cache and AccountChangeEvent are in place
     * before the caller reacts.
     */
    private class WrappedCallback extends RequestCallback<User> {
        private RequestCallback<User> callback;
        public WrappedCallback(RequestCallback<User> callback){
            this.callback = callback;
        }

        @Override
        public void onSuccess(User user) {
            super.onSuccess(user);
            // Must come before the forward, because requests the caller starts on success build
            // new SignedRequestParams, which read the token from the user stored here.
            setUser(user);
            callback.onSuccess(user);
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            callback.onFailure(e);
        }

        @Override
        public boolean shouldShowLoading() {
            return callback.shouldShowLoading();
        }

        @Override
        public boolean shouldShowErrorToast() {
            return callback.shouldShowErrorToast();
        }

        @Override
        public void onStart() {
            super.onStart();
            callback.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            callback.onFinish();
        }
    }

}
