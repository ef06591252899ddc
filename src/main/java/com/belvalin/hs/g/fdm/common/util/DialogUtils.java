/*
 * Shows toasts, alert, confirm and custom-view dialogs, a reusable loading dialog per Activity,
 * and in-place loading, error or empty overlays inside a container. Every dialog is routed through
 * show(). show() unwraps the context to its Activity, refuses to show when that Activity is gone,
 * and records the dialog weakly so dismiss(Activity) can close everything on teardown. The loading
 * dialog lives in its own map. Overlays are found again by view id, so repeated calls update a
 * single overlay until showContent removes it.
 */
package com.belvalin.hs.g.fdm.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalin.hs.fdm.common.BaseApplication;
import com.belvalin.hs.g.fdm.common.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 提示、对话框、加载框，以及容器内的加载中/出错/空数据视图。
 * 加载框按Activity记录，一个Activity同时只有一个；{@link #dismiss(Activity)}关闭该Activity上打开的所有对话框。
 */
public class DialogUtils {
    /**
     * These default texts replace an empty message passed by the caller.
     */
    private static final String DEFAULT_LOADING = "正在加载...";
    private static final String DEFAULT_ERROR = "加载失败，点击重试";
    private static final String DEFAULT_EMPTY = "暂无数据";
    private static final String DEFAULT_NETWORK_ERROR = "网络异常，点击重新加载";

    // dialogs hold their activity: held weakly, they leave the activity collectable
    private static final Map<Activity, WeakReference<Dialog>> progressDialogs = new WeakHashMap<>();
    /**
     * Every dialog that show() actually displayed. The list is pruned of closed dialogs on each
     * new show and emptied by dismiss.
     */
    private static final Map<Activity, List<WeakReference<Dialog>>> dialogs = new WeakHashMap<>();

    /**
     * Instances carry no state; every member is static.
     */
    protected DialogUtils() {
    }

    // ---------------------------------------------------------------- 提示

    public static void showToast(Context context, String text) {
        // A null context or empty text shows nothing.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 只有一个“确定”按钮的提示框；不在Activity中时改为Toast
     */
    public static void showMessage(Context context, String message) {
        Activity activity = findActivity(context);
        // A null, finishing or destroyed Activity falls back to a toast on the original context.
        // If that context is null too, the message is dropped.
        if (!canShow(activity)) {
            showToast(context, message);
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .create();
        show(activity, dialog);
    }

    public static Dialog showAlertDialog(Context context, String message, final View.OnClickListener listener) {
        Activity activity = findActivity(context);
        // When no Activity is found, the dialog is built on the raw context but show() refuses it,
        // so the caller gets back a dialog that was never shown.
        AlertDialog dialog = new AlertDialog.Builder(activity != null ? activity : context)
                .setMessage(message)
                .setPositiveButton("确定", buttonListener(listener))
                .create();
        show(activity, dialog);
        return dialog;
    }

    public static Dialog showConfirmDialog(Context context, String message, View.OnClickListener okListener) {
        // No title, default button texts, and a cancel button that only closes the dialog.
        return showConfirmDialog(context, null, message, "确定", okListener, "取消", null);
    }

    public static Dialog showConfirmDialog(Context context, String title, String message, String okText,
                                           View.OnClickListener okListener) {
        return showConfirmDialog(context, title, message, okText, okListener, "取消", null);
    }

    public static Dialog showConfirmDialog(Context context, String title, String message, String okText,
                                           View.OnClickListener okListener, String cancelText,
                                           View.OnClickListener cancelListener) {
        Activity activity = findActivity(context);
        // An empty okText or cancelText falls back to the default labels.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity != null ? activity : context)
                .setMessage(message)
                .setPositiveButton(TextUtils.isEmpty(okText) ? "确定" : okText, buttonListener(okListener))
                .setNegativeButton(TextUtils.isEmpty(cancelText) ? "取消" : cancelText, buttonListener(cancelListener));
        // The title is set only when non-empty, which avoids an empty title bar.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        show(activity, dialog);
        return dialog;
    }

    /**
     * 以自定义视图创建并显示对话框（宽度为屏幕宽度的4/5）
     */
    public static Dialog createDialog(Context context, View view) {
        // Integer multiply before divide; for example, a screen width of 1080 gives 864 pixels.
        return showViewDialog(context, view, ScreenUtils.getScreenWidth() * 4 / 5);
    }

    public static Dialog showCustomDialog(Activity activity, View view, int width) {
        return showViewDialog(activity, view, width);
    }

    private static Dialog showViewDialog(Context context, View view, int width) {
        Activity activity = findActivity(context);
        Dialog dialog = new Dialog(activity != null ? activity : context, R.style.CommonCustomDialog);
        dialog.setContentView(view);
        // The back key cancels the dialog, but touches outside it do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // A width of zero or less means wrap content. The height always wraps.
            window.setLayout(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        show(activity, dialog);
        return dialog;
    }

    /**
     * Wraps a View listener for an AlertDialog button. The listener receives the clicked button
     * view, or null for other dialog types. A null listener yields null, so the button just
     * dismisses.
     */
    private static DialogInterface.OnClickListener buttonListener(final View.OnClickListener listener) {
        if (listener == null) {
            return null;
        }
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
                listener.onClick(button);
            }
        };
    }

    private static void show(Activity activity, Dialog dialog) {
        // Shows only when the Activity is alive, so nothing is recorded for dialogs that never
        // appeared.
        if (!canShow(activity)) {
            return;
        }
        dialog.show();
        List<WeakReference<Dialog>> list = dialogs.get(activity);
        // The list for an Activity is created lazily on its first shown dialog.
        if (list == null) {
            list = new ArrayList<>();
            dialogs.put(activity, list);
        }
        // Drops entries whose dialog was collected or is no longer showing, so the list does not
        // grow with every dialog shown during an Activity's life.
        Iterator<WeakReference<Dialog>> iterator = list.iterator();
        while (iterator.hasNext()) {
            Dialog shown = iterator.next().get();
            if (shown == null || !shown.isShowing()) {
                iterator.remove();
            }
        }
        list.add(new WeakReference<>(dialog));
    }

    // ---------------------------------------------------------------- 加载框

    public static void showLoading(Activity activity) {
        showLoading(activity, null);
    }

    /**
     * 显示加载框；该Activity已有加载框时只更新文字
     */
    public static void showLoading(Activity activity, String message) {
        // Same liveness check as show(); a dead Activity gets no loading dialog.
        if (!canShow(activity)) {
            return;
        }
        WeakReference<Dialog> loading = progressDialogs.get(activity);
        Dialog dialog = loading != null ? loading.get() : null;
        // A missing entry, or a reference already cleared, leads to building a new dialog and
        // recording it.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.CommonProgressDialog);
            // The layout must contain a TextView with id common_progress_message, or the lookup
            // below fails.
            dialog.setContentView(R.layout.common_progress_dialog);
            // Cancelling with the back key only hides the dialog. The map entry stays, so the next
            // showLoading shows the same dialog again.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            progressDialogs.put(activity, new WeakReference<>(dialog));
        }
        TextView messageView = (TextView) dialog.findViewById(R.id.common_progress_message);
        // The text is set on every call, so showLoading(activity) after a custom message restores
        // the default text.
        messageView.setText(TextUtils.isEmpty(message) ? DEFAULT_LOADING : message);
        // This guard keeps an already visible dialog from being shown twice.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissLoading(Activity activity) {
        if (activity == null) {
            return;
        }
        // Removing the entry makes the next showLoading build a fresh dialog.
        WeakReference<Dialog> loading = progressDialogs.remove(activity);
        dismissQuietly(loading != null ? loading.get() : null);
    }

    /**
     * 关闭该Activity上打开的加载框及对话框
     */
    public static void dismiss(Activity activity) {
        if (activity == null) {
            return;
        }
        // The loading dialog is not kept in the dialogs list, so it is closed separately here.
        dismissLoading(activity);
        // Removing the list means later dialogs on this Activity start a new list.
        List<WeakReference<Dialog>> list = dialogs.remove(activity);
        if (list != null) {
            for (WeakReference<Dialog> dialog : list) {
                dismissQuietly(dialog.get());
            }
        }
    }

    private static void dismissQuietly(Dialog dialog) {
        // Null and already hidden dialogs are skipped.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // window already detached
            }
        }
    }

    // ---------------------------------------------------------------- 容器内状态视图

    public static void showLoading(ViewGroup container, String message) {
        // Shows the spinner, with no icon and no click listener.
        showOverlay(container, TextUtils.isEmpty(message) ? DEFAULT_LOADING : message, true, 0, null);
    }

    /**
     * 移除容器内的状态视图，恢复内容
     */
    public static void showContent(ViewGroup container) {
        // A null container is ignored.
        if (container == null) {
            return;
        }
        View overlay = findOverlay(container);
        if (overlay != null) {
            container.removeView(overlay);
        }
        // Only the children that showOverlay hid and tagged are made visible again. Children that
        // were already hidden before stay as they are.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getTag(R.id.common_status_hidden) != null) {
                child.setTag(R.id.common_status_hidden, null);
                child.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void showError(ViewGroup container, String message, int iconRes, View.OnClickListener retryListener) {
        // Shows no spinner. An icon appears when iconRes is non-zero, and a tap calls
        // retryListener.
        showOverlay(container, TextUtils.isEmpty(message) ? DEFAULT_ERROR : message, false, iconRes, retryListener);
    }

    /**
     * 状态视图：无图标时显示加载进度，点击时回调listener
     */
    public static void showStatus(ViewGroup container, String message, View.OnClickListener listener) {
        showStatus(container, message, 0, listener);
    }

    public static void showStatus(ViewGroup container, String message, int iconRes, View.OnClickListener listener) {
        // An iconRes of 0 means a spinner with the default loading text. Otherwise the icon shows
        // with the message as given, and an empty message hides the text.
        if (iconRes == 0) {
            showOverlay(container, TextUtils.isEmpty(message) ? DEFAULT_LOADING : message, true, 0, listener);
        } else {
            showOverlay(container, message, false, iconRes, listener);
        }
    }

    public static void showEmptyView(ViewGroup container, String message, View.OnClickListener listener) {
        // Shows no spinner and no icon, only the message with an optional tap handler.
        showOverlay(container, TextUtils.isEmpty(message) ? DEFAULT_EMPTY : message, false, 0, listener);
    }

    public static void showErrorView(FrameLayout container, View.OnClickListener listener) {
        // The text is fixed, with no spinner and no icon.
        showOverlay(container, DEFAULT_NETWORK_ERROR, false, 0, listener);
    }

    private static void showOverlay(ViewGroup container, String message, boolean progress, int iconRes,
                                    View.OnClickListener listener) {
        // A null container is ignored.
        if (container == null) {
            return;
        }
        View overlay = findOverlay(container);
        // The first call inflates the overlay without attaching it, then adds it as the last
        // child. In a FrameLayout or RelativeLayout that places it on top of the content.
        if (overlay == null) {
            overlay = LayoutInflater.from(container.getContext()).inflate(R.layout.common_status_overlay, container, false);
            // In other containers, such as a LinearLayout, the overlay would sit after the
            // content. So visible children are hidden and tagged, which lets showContent restore
            // exactly those.
            if (!(container instanceof FrameLayout) && !(container instanceof RelativeLayout)) {
                // 不能叠放的容器：先隐藏其它子视图
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE) {
                        child.setTag(R.id.common_status_hidden, Boolean.TRUE);
                        child.setVisibility(View.GONE);
                    }
                }
            }
            container.addView(overlay);
        } else if (container instanceof FrameLayout || container instanceof RelativeLayout) {
            overlay.bringToFront();
        }
        // The progress view is shown only for loading states.
        overlay.findViewById(R.id.common_status_progress).setVisibility(progress ? View.VISIBLE : View.GONE);
        ImageView iconView = (ImageView) overlay.findViewById(R.id.common_status_icon);
        // A zero iconRes clears the image as well as hiding it, so an old icon never shows on a
        // later call.
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setImageDrawable(null);
            iconView.setVisibility(View.GONE);
        }
        TextView messageView = (TextView) overlay.findViewById(R.id.common_status_message);
        messageView.setText(message);
        // An empty message hides the text view instead of leaving a blank line.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        // setOnClickListener(null) does not make a view clickable, so setClickable(true) follows.
        // The overlay then always takes touches rather than letting them reach the content
        // beneath.
        overlay.setOnClickListener(listener);
        overlay.setClickable(true);
    }

    /**
     * Searches only direct children by id. The inflated layout's root must carry the id
     * common_status_overlay, or every call would add another overlay.
     */
    private static View findOverlay(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getId() == R.id.common_status_overlay) {
                return child;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- 其它

    public static void hideSoftInput(Activity activity) {
        // A null Activity is ignored.
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // Uses the focused view's window token, or the decor view's when nothing has focus. A null
        // token means there is no window to hide the keyboard from.
        IBinder token = focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken();
        if (token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    public static int dpToPx(int dp) {
        Context context = BaseApplication.getInstance();
        // Falls back to system resources when the application instance is null. Example: at
        // density 1.5, 5 dp gives 7.5, which rounds to 8 px.
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    /**
     * 图片格子的统一样式：居中裁剪，加载前显示浅灰底色
     */
    public static void setupImageView(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Center crop fills the square cell, cutting off the overflow.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(R.color.common_image_background);
    }

    static Activity findActivity(Context context) {
        // Walks the getBaseContext chain until it reaches an Activity. An Application, a service
        // or a null context yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static boolean canShow(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check
        // isFinishing alone.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }
}
