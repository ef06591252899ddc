package com.belvalin.hs.g.cn.patient.module.home.measure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.Backend;
import com.belvalin.hs.g.cn.patient.R;
import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.g.cn.patient.entity.event.MeasureSuccessEvent;
import com.belvalin.hs.server.Account;

import org.greenrobot.eventbus.Subscribe;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the measure screens' tests share: a signed-in patient, the value pickers, title actions, drags. */
public class MeasureScreens {

    /** The success events the add screens posted (register with EventBus). */
    public final List<MeasureSuccessEvent> events = new ArrayList<>();

    /**
     * Events accumulate and are never cleared, so each test uses its own instance.
     */
    @Subscribe
    public void onEvent(MeasureSuccessEvent event) {
        events.add(event);
    }

    /**
     * Signs in one fixed patient and returns that patient's account on the test server. Tests fill
     * or inspect that account directly.
     */
    static Account signIn(Backend backend) {
        backend.signIn("13800138000", "abc123");
        return backend.server.user("13800138000");
    }

    /** Runs the main looper, frames included. */
    static void settle() {
        // Advances the clock by 100 ms and runs everything due in that time. Anything scheduled
        // later needs await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Depth-first search that includes the root itself. Returns the first match in child order, or
     * null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The value field of the measure group inside this container. */
    static EditText field(Activity activity, int containerId) {
        // Returns null if the container has no EditText, and the caller then fails with a
        // NullPointerException.
        return find(activity.findViewById(containerId), EditText.class);
    }

    /** Types a value into a measure group and finishes the input. */
    static void type(Activity activity, int containerId, String value) {
        EditText field = field(activity, containerId);
        field.setText(value);
        // Sends the done action as the keyboard would, so editor-action listeners run as well as
        // text watchers.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    /** Asserts the shown value and whether it is coloured abnormal. */
    static void assertValue(Activity activity, int containerId, String value, boolean abnormal) {
        EditText field = field(activity, containerId);
        assertEquals(value, field.getText().toString());
        // Colours are resolved from resources, so changing the colour values does not break the
        // assertion. The message names the value and the expected state.
        int colour = ContextCompat.getColor(activity, abnormal ? R.color.measure_abnormal_value : R.color.measure_normal_value);
        assertEquals(value + (abnormal ? " abnormal" : " normal"), colour, field.getCurrentTextColor());
    }

    /** Clicks the view showing exactly this text (e.g. the title bar's "添加"). */
    static void clickText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the string, ignoring case. The loop
        // keeps only exact matches.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** A finger drag across a view, in view coordinates. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        // Down, then ten moves 100 ms apart, then up at 1100 ms. Each move covers a tenth of the
        // distance: from y 300 to 20, that is 28 px per step.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x1, y1, 0));
        settle();
    }
}
