/*
 * Checks that a destroyed activity can be garbage-collected after DialogUtils showed a loading box
 * and a message on it and both were cancelled. showCancelAndClose does all of this and returns
 * only a weak reference. The test then clears Robolectric's records of shown dialogs and runs
 * garbage collection until the reference clears.
 */
package com.belvalin.hs.g.fdm.common.util;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /** Shows a loading box and a message, cancels both with back and closes the screen. */
    private static WeakReference<Activity> showCancelAndClose() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        DialogUtils.showLoading(screen.get(), "正在提交...");
        DialogUtils.showMessage(screen.get(), "已保存");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.cancel();
        }
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Only a weak reference leaves this method, so the test itself holds nothing that keeps
        // the activity alive.
        return new WeakReference<>(screen.get());
    }

    @Test
    public void aClosedScreenIsNotKeptByItsCancelledDialogs() throws Exception {
        WeakReference<Activity> closed = showCancelAndClose();
        // the test framework's own record of shown dialogs
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        // A single System.gc() call is not guaranteed to collect. The loop tries up to 20 times,
        // 50 ms apart, and stops once the reference is cleared.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(closed.get());
    }
}
