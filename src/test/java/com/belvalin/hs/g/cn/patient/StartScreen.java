/*
 * Runs as a normal JUnit test or from main through JUnitCore, printing what the app shows after a
 * launcher-style start. The single test builds whatever activity the launch intent names, then
 * follow walks from each finishing activity to the one it started. If the account property is set
 * and the chain ends on LoginActivity, it logs in and follows again. After a fixed settle time,
 * texts collects visible text from the title bar and from the whole window, and both are printed
 * with the activity class.
 */
package com.belvalin.hs.g.cn.patient;

import static com.belvalin.hs.g.cn.patient.Backend.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.module.mine.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Starts the app as the launcher does, in Robolectric, against the backend stand-in; signs in with the account given by
 * -Dpatient.account / -Dpatient.password (registered on the stand-in first) and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Rule
    public Backend backend = new Backend();

    /**
     * The exit status is 0 only when every test passed; each failure's trace goes to stderr first
     * so a script calling main can see why.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Builds each next activity by the class name in its started intent while the current one is
     * finishing; it stops at an activity that stays open or at a finishing one that started
     * nothing, and returns it. For example, a finishing MainActivity that started LoginActivity
     * yields the built LoginActivity.
     */
    private static Activity follow(Activity activity) throws Exception {
        while (activity.isFinishing()) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        return activity;
    }

    /**
     * Depth-first walk: a view that is not VISIBLE prunes its whole subtree. Empty texts are
     * skipped, newlines become spaces so each text prints on one line, and the LinkedHashSet keeps
     * first-seen order while dropping repeats.
     */
    private static void texts(View view, Set<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = follow(Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get());

        String account = System.getProperty("patient.account");
        // Login is attempted only when the property is given and the chain ended on LoginActivity;
        // a missing password defaults to empty, and an account already on the server keeps its own
        // password.
        if (account != null && screen instanceof LoginActivity) {
            String password = System.getProperty("patient.password", "");
            if (backend.server.user(account) == null) {
                backend.server.addUser(account, password);
            }
            ((EditText) screen.findViewById(R.id.et_account)).setText(account);
            ((EditText) screen.findViewById(R.id.et_pwd)).setText(password);
            screen.findViewById(R.id.btn_login).performClick();
            final Activity login = screen;
            // The five-second deadline bounds the wait, so a login that never finishes still falls
            // through to following and printing.
            long end = System.currentTimeMillis() + 5000;
            await(() -> login.isFinishing() || System.currentTimeMillis() > end);
            screen = follow(screen);
        }
        // A fixed two-second pause before reading the views, whatever happened above.
        long settle = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > settle);

        // The title is read only when the layout has a titlebar; since the window walk covers it
        // too, title texts also appear among the printed texts.
        Set<String> title = new LinkedHashSet<>();
        View titleBar = screen.findViewById(R.id.titlebar);
        if (titleBar != null) {
            texts(titleBar, title);
        }
        Set<String> shown = new LinkedHashSet<>();
        texts(screen.getWindow().getDecorView(), shown);
        System.out.println("activity: " + screen.getClass().getName());
        System.out.println("title: " + String.join(" ", title));
        System.out.println("texts: " + String.join(" | ", shown));
    }
}
