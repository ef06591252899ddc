/*
 * Static helpers shared by the home-module tests. signIn creates a verified, unsigned account on
 * the fake server and mirrors it into AccountManager. The other helpers drive wheel and confirm
 * dialogs, the title bar, RecyclerView rows and pull-up gestures the way a user would. pick and
 * confirm act on the latest dialog, so they must follow the click that opened it.
 */
package com.belvalin.hs.g.cn.patient.module.home;

import static com.belvalin.hs.g.cn.patient.Backend.next;
import static com.belvalin.hs.g.cn.patient.Backend.start;
import static com.belvalin.hs.g.cn.patient.Backend.text;
import static com.belvalin.hs.g.cn.patient.Backend.type;
import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.server.Account;
import com.belvalin.hs.server.PatientServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Shared steps of the signing, map, doctor-list and schedule screens' tests. */
public final class SignScreens {
    /**
     * Fixed identity used by signIn; other tests type ID_CARD into forms to match the server
     * account.
     */
    public static final String MOBILE = "13812345678";
    public static final String ID_CARD = "310105199003071236";

    private SignScreens() {
    }

    /** A signed-in, real-name verified user who has not signed with a doctor yet. */
    public static Account signIn(PatientServer server) {
        // The server account is filled in first, and the local User copies its id, name, ID card
        // and verify status so both sides agree. The token comes from logging MOBILE in on the
        // same server.
        Account account = server.addUser(MOBILE, "abc123");
        account.name = "张三";
        account.personcard = ID_CARD;
        account.verifyStatus = "1";
        User user = new User();
        user.id = account.id;
        user.account = MOBILE;
        user.token = server.login(MOBILE);
        user.registerId = "1";
        user.name = account.name;
        user.personcard = ID_CARD;
        user.verifyStatus = "1";
        // "1" is the not-yet-signed state; HomeFragmentTest uses "2" for signed and "3" for
        // pending.
        user.signStatus = "1";
        AccountManager.getInstance().setUser(user);
        return account;
    }


    /** Waits for the wheel picker offering this item, picks it and confirms. */
    public static void pick(final String item) {
        // Accepts the latest dialog only when it is showing and its wheel lists the item, so a
        // dialog that appears after background loading is still found.
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            NumberPicker wheel = dialog == null || !dialog.isShowing() ? null : (NumberPicker) dialog.findViewById(com.belvalin.hs.g.fdm.common.R.id.np_wheel);
            return wheel != null && Arrays.asList(wheel.getDisplayedValues()).contains(item);
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker wheel = (NumberPicker) dialog.findViewById(com.belvalin.hs.g.fdm.common.R.id.np_wheel);
        // setValue takes a position, so the label is mapped to its index: if the item is the third
        // label, value 2 is set.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(item));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the confirm's callbacks finish before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the confirm button of the latest custom dialog (DialogHelper's confirm dialogs). */
    public static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = (TextView) dialog.findViewById(com.belvalin.hs.g.cn.patient.R.id.tv_confirm_msg);
        // A mismatch throws AssertionError with the text shown, so a test never confirms the wrong
        // dialog.
        if (!message.equals(text.getText().toString())) {
            throw new AssertionError("dialog shows " + text.getText());
        }
        dialog.findViewById(com.belvalin.hs.g.cn.patient.R.id.btn_confirm_right).performClick();
    }

    /** The title bar's first action button. */
    public static View titleAction(Activity activity) {
        ViewGroup bar = (ViewGroup) activity.findViewById(com.belvalin.hs.app.fdm.common.R.id.titlebar);
        // Depends on the title bar layout: the third child holds the action buttons, and its first
        // child is returned.
        return ((ViewGroup) bar.getChildAt(2)).getChildAt(0);
    }

    /** The row view at this adapter position, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        // Lays the list out at 480 by 4000 pixels so rows get view holders; a position that does
        // not fit returns null and throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Pulls a pull-to-refresh view up to load the next page. */
    public static void pullUp(View view) {
        // All events share one down time; y goes 400, 100, -200 and ends with an up at -200, a
        // 600-pixel drag upward at x 100, and each event is recycled after dispatch.
        long t = SystemClock.uptimeMillis();
        float[] ys = {400, 100, -200, -200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
