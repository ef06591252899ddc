/*
 * Hosts a WebView inside a fragment and reports page start, progress, title, success, failure and
 * finish to optional callbacks. The page address, extra request headers and cache choice are kept
 * in the fragment arguments, so initData can read them back and make the first load once the views
 * exist. Navigation passes through path handlers, then interceptors, then a header-aware reload,
 * and only otherwise falls back to the WebView's own handling. Page file inputs open a one-photo
 * picker, and its result is delivered through onActivityResult. JavaScript alerts and confirms are
 * shown as app dialogs.
 */
package com.belvalin.hs.fdm.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belvalin.hs.g.fdm.common.callback.PhotoLoader;
import com.belvalin.hs.g.fdm.common.callback.RequestCallback;
import com.belvalin.hs.g.fdm.common.entity.PhotoModel;
import com.belvalin.hs.g.fdm.common.http.ApiException;
import com.belvalin.hs.g.fdm.common.util.BrowserUtils;
import com.belvalin.hs.g.fdm.common.util.DeviceUtils;
import com.belvalin.hs.g.fdm.common.util.DialogUtils;
import com.belvalin.hs.g.fdm.common.util.WebViewUtil;
import com.belvalin.hs.g.fdm.common.view.photopick.PhotoPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused", "UnusedParameters"})
public class WebViewFragment extends BaseFragment {

    // Only activity results carrying this request code are treated as file-chooser answers in
    // onActivityResult.
    private static final int FILE_REQUEST_CODE = 3001;
    private WebView webView;
    private ProgressBar progressBar;

    // Page given through loadUrl or the "shareUrl" argument. Its host decides which later
    // navigations also receive the headers.
    private String url;
    private Map<String, String> headers;
    private boolean cacheable;
    private FrameLayout container;
    private int progressColor;

    private RequestCallback<String> pageCallback;
    private RequestCallback<String> titleCallback;
    // Set only by the error view's retry click; onPageFinished uses it to swap the error view back
    // to the content and hide the progress bar.
    private boolean reloading = false;
    // Cleared in onPageStarted and set in onReceivedError, so that onPageFinished, which still
    // runs after an error, skips onSuccess for a failed page.
    private boolean loadFailed = false;
    private PhotoPicker photoPicker;
    // Last address seen by shouldOverrideUrlLoading, recorded before any handler or interceptor
    // decides what happens to it.
    public String currentUrl;
    private List<UrlInterceptor> interceptors = new ArrayList<>();
    private Map<String, Runnable> pathHandlers = new HashMap<>();

    // Pending file-chooser answers: the single-Uri form is filled by the openFileChooser variants
    // and the array form by onShowFileChooser. Each is nulled once it has been answered.
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbackMulti;

    @Override
    protected View createView(LayoutInflater inflater, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_webview, null);
    }

    @Override
    protected void initViews() {
        webView = (WebView) findView(R.id.webView);
        progressBar = (ProgressBar) findView(R.id.webview_progressBar);
        // The container is the WebView's parent, so DialogUtils can swap the whole web area for an
        // error view and back.
        container = (FrameLayout) webView.getParent();
    }

    @Override
    protected void initData(Bundle bundle) {
        photoPicker = new PhotoPicker(this);
        // With at most one photo, onActivityResult only ever has the first picked photo to pass to
        // the page.
        photoPicker.setMaxCount(1);
        WebViewUtil.initWebView(webView);
        if (pageCallback != null) {
            // onStart fires before any load is issued, so callers see the start even for the first
            // page.
            pageCallback.onStart();
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webView != null) {
                    if (pageCallback != null) {
                        if (!loadFailed) {
                            pageCallback.onSuccess(url);
                        }
                        // onFinish runs after both a success and a failure, while onSuccess runs
                        // only when no error arrived since the page started.
                        pageCallback.onFinish();
                    }
                    if (reloading) {
                        DialogUtils.showContent(container);
                        reloading = false;
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadFailed = false;
            }

            @Override
            public void onReceivedError(WebView view, final int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Stopping and clearing the view keeps the WebView's own error page from showing
                // behind the app's error view.
                view.stopLoading();
                view.clearView();
                loadFailed = true;
                if (titleCallback != null) {
                    titleCallback.onFailure(new ApiException(errorCode, description));
                }
                if (pageCallback != null) {
                    pageCallback.onFailure(new ApiException(errorCode, description));
                }
                // Reset before showing the error view, so that a failure during a retry leaves the
                // error view up instead of flipping back to the content.
                reloading = false;
                DialogUtils.showErrorView(container, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry marks reloading and restarts the page callback, mirroring the
                        // first load in initData.
                        webView.reload();
                        reloading = true;
                        if (pageCallback != null) {
                            pageCallback.onStart();
                        }
                    }
                });
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                currentUrl = url;
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                String path = uri.getPath();
                // Path handlers win over everything else. A path mapped to a null Runnable is
                // still consumed, because containsKey matched.
                if (pathHandlers.containsKey(path)) {
                    Runnable runnable = pathHandlers.get(path);
                    if (runnable != null) {
                        runnable.run();
                    }
                    return true;
                }
                // An interceptor returning false consumes the url
                for (UrlInterceptor interceptor : interceptors) {
                    if (!interceptor.shouldIntercept(url)) {
                        return true;
                    }
                }
                // Valid web addresses are reloaded by the fragment itself so that headers can be
                // attached. Example: if the page was opened on host "a", a link to host "A" gets
                // the headers (the match ignores case), while a link to host "b" is loaded with
                // none.
                if (URLUtil.isValidUrl(url)) {
                    // the headers go only to the host of the page they were given for
                    String host = WebViewFragment.this.url == null ? null : Uri.parse(WebViewFragment.this.url).getHost();
                    webView.loadUrl(url, host != null && host.equalsIgnoreCase(uri.getHost()) ? headers : null);
                } else if (baseActivity.getString(R.string.scheme).equals(scheme)) {
                    BrowserUtils.openUrl(baseActivity, url);
                } else {
                    // Returning false lets the WebView handle any other address itself.
                    return false;
                }
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                // Returning true makes the page wait for the JsResult. OK confirms it, and
                // dismissing the dialog by any route reports cancel.
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showAlertDialog(baseActivity, message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                result.confirm();
                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                result.cancel();
                            }
                        });
                    }
                });

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the positive button confirms. The negative button has no listener,
                        // so it ends in cancel through the dismiss listener.
                        DialogUtils.showConfirmDialog(baseActivity, "确认", message, "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                result.confirm();
                            }
                        }, "取消", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                result.cancel();
                            }
                        });
                    }
                });
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    // The bar hides only at exactly 100, and any lower value shows it again, which
                    // covers the start of a new navigation.
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Shifted by 5 so the bar is already visibly filled at the start. For example, a
                // report of 40 draws 45, and 0 draws 5.
                progressBar.setProgress(newProgress + 5);
                super.onProgressChanged(view, newProgress);
                if (pageCallback != null) {
                    // Reports progress as a value out of a total of 100, with the final flag
                    // always false.
                    pageCallback.onLoading(100L, newProgress, false);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (titleCallback != null) {
                    titleCallback.onSuccess(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is held until onActivityResult answers it, either with the picked
                // photo or with null.
                fileCallbackMulti = filePathCallback;
                photoPicker.pick();
                return true;
            }

            // These three single-Uri chooser variants are plain methods, not overrides. Each one
            // stores its callback and opens the same picker.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                fileCallback = uploadMsg;
                photoPicker.pick();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                fileCallback = uploadMsg;
                photoPicker.pick();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                fileCallback = uploadMsg;
                photoPicker.pick();
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming every long press keeps the WebView's default long-press handling from
                // running.
                return true;
            }
        });
        Bundle arguments = getArguments();
        if (arguments != null) {
            url = arguments.getString("shareUrl");
            // The headers come back as the serializable copy stored by setHeaders.
            headers = (Map<String, String>) arguments.getSerializable("headers");
            // Caching defaults to on when no choice was stored. Calling setCacheEnabled here
            // applies the cache mode now that the WebView exists.
            cacheable = arguments.getBoolean("cache_able", true);
            setCacheEnabled(cacheable);
            if (url != null) {
                webView.loadUrl(url, headers);
            }
            if (progressColor != 0) {
                // The colour is applied again here because setProgressColor only stores it when
                // called before the progress bar exists.
                setProgressColor(progressColor);
            }
        }
        loadData();
    }

    // Hook that runs at the end of initData, after the clients and the first load are set up, for
    // subclasses to add their own loading.
    protected void loadData() {
    }

    public void setTitleCallback(RequestCallback<String> callback) {
        titleCallback = callback;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    // Before the view exists the address is only stored, and initData loads it later. After that
    // it loads immediately with the current headers.
    public void loadUrl(String url) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            arguments.putString("shareUrl", url);
            setArguments(arguments);
        } else {
            arguments.putString("shareUrl", url);
        }
        this.url = url;
        if (webView != null) {
            webView.loadUrl(this.url, headers);
        }
    }

    public void setHeaders(Map<String, String> headers) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            // The Bundle gets a HashMap copy so it can be serialized, while the field keeps the
            // caller's map for the next loads.
            arguments.putSerializable("headers", new HashMap<>(headers));
            setArguments(arguments);
        } else {
            arguments.putSerializable("headers", new HashMap<>(headers));
        }
        this.headers = headers;
    }

    public void setCacheEnabled(boolean cacheable) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            arguments.putBoolean("cache_able", cacheable);
            setArguments(arguments);
        } else {
            arguments.putBoolean("cache_able", cacheable);
        }
        this.cacheable = cacheable;
        if (webView != null) {
            if (cacheable) {
                // LOAD_DEFAULT lets the WebView use its cache, while LOAD_NO_CACHE always fetches
                // from the network.
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
        }
    }

    public void setProgressColor(int color) {
        progressColor = color;
        if (progressBar != null) {
            // A horizontal ClipDrawable that is left-aligned shows the solid colour only up to the
            // current progress level.
            ClipDrawable clipDrawable = new ClipDrawable(new ColorDrawable(color), Gravity.LEFT, ClipDrawable.HORIZONTAL);
            progressBar.setProgressDrawable(clipDrawable);
        }
    }

    public void setPageCallback(RequestCallback<String> callback) {
        pageCallback = callback;
    }

    // Returns true only when the WebView had history to go back into, so a caller can fall back to
    // normal back handling otherwise.
    public boolean goBack() {
        boolean result = false;
        if (webView.canGoBack()) {
            webView.goBack();
            result = true;
        }
        return result;
    }

    protected void releaseWebView() {
        // Blanking the page and removing the chrome client stops page activity and callbacks into
        // this fragment once its view is gone. The WebView itself is destroyed later, in
        // onDestroy.
        webView.loadUrl("about:blank");
        webView.setWebChromeClient(null);
    }

    public void reload() {
        // Reloads the stored page address with the stored headers, not the page currently shown.
        webView.loadUrl(url, headers);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_REQUEST_CODE) {
            // Any result other than OK answers each pending callback with null, so the WebView is
            // not left waiting on a chooser.
            if (resultCode != Activity.RESULT_OK) {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }
                if (fileCallbackMulti != null) {
                    fileCallbackMulti.onReceiveValue(null);
                    fileCallbackMulti = null;
                }
                return;
            }
            // Results are passed to the picker only while a page is waiting for a file.
            if (fileCallback != null || fileCallbackMulti != null) {
                photoPicker.handleResult(requestCode, resultCode, data, new PhotoLoader.PhotoPickCallback() {
                    @Override
                    public void onPhotosLoaded(List<PhotoModel> photos) {
                        if (photos == null || photos.isEmpty()) {
                            return;
                        }
                        PhotoModel photoModel = photos.get(0);
                        if (fileCallback != null) {
                            // The page receives a file Uri built from the first photo's thumbnail
                            // path.
                            fileCallback.onReceiveValue(Uri.fromFile(new File(photoModel.getThumbPath())));
                            fileCallback = null;
                        }
                        if (fileCallbackMulti != null) {
                            fileCallbackMulti.onReceiveValue(new Uri[]{Uri.fromFile(new File(photoModel.getThumbPath()))});
                            fileCallbackMulti = null;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Destroying and nulling the WebView here makes the null checks in onPageFinished and the
        // setters skip work after teardown.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (rootView != null) {
            rootView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseWebView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause and onResume are called only where DeviceUtils reports Honeycomb or
        // later, since the calls are guarded by that check.
        if (DeviceUtils.hasHoneycomb()) {
            webView.onPause();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        // The WebView resumes before the fragment's own onResume runs, while in onPause it is
        // paused after super.
        if (DeviceUtils.hasHoneycomb()) {
            webView.onResume();
        }
        super.onResume();
    }

    // Returning false consumes the address and stops the other interceptors and default handling,
    // while true passes it on to the next step.
    public interface UrlInterceptor {
        boolean shouldIntercept(String url);
    }
}
