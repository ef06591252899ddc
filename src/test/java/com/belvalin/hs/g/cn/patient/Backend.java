package com.belvalin.hs.g.cn.patient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belvalin.hs.g.cn.patient.api.AccountManager;
import com.belvalin.hs.g.cn.patient.api.ClientConfig;
import com.belvalin.hs.g.cn.patient.api.DictRepository;
import com.belvalin.hs.g.cn.patient.api.LocationHelper;
import com.belvalin.hs.g.cn.patient.entity.User;
import com.belvalin.hs.server.PatientServer;

import org.greenrobot.eventbus.EventBus;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Starts the backend stand-in for one test and points the app at it (setting patient.server). */
public class Backend extends ExternalResource {

    public PatientServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 picks any free port; the app learns it through url().
        server = new PatientServer(0);
        server.start();
        // Set before the activities are built, so the app's client reads this address.
        System.setProperty("patient.server", server.url());
    }

    @Override
    protected void after() {
        System.clearProperty("patient.server");
        server.stop();
        // Screens of one test stay subscribed and singletons keep their state: start the next test afresh.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        for (Class<?> singleton : new Class<?>[]{AccountManager.class, DictRepository.class, ClientConfig.class, LocationHelper.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
    }

    /** Registers the account on the stand-in, logs it in there and makes it the app's signed-in user. */
    public User signIn(String account, String password) {
        User user = new User();
        user.id = server.addUser(account, password).id;
        user.account = account;
        user.token = server.login(account);
        user.registerId = "1";
        AccountManager.getInstance().setUser(user);
        return user;
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void await(BooleanSupplier condition) {
        // Gives the condition 10 seconds, then fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs what the network threads posted; the sleep lets those threads make
            // progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more pass runs whatever was posted along with the change that satisfied the
        // condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the activity started (consumed), or null. */
    public static Intent next(Activity activity) {
        // Each started intent is returned once; a second call gives the next one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
