package com.belvalin.hs.g.cn.patient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvalin.hs.server.PatientServer;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

/** Starts the backend stand-in for one test and points the app at it (setting patient.server). */
public class Backend extends ExternalResource {

    public PatientServer server;

    @Override
    protected void before() throws Throwable {
        server = new PatientServer(0);
        server.start();
        System.setProperty("patient.server", server.url());
    }

    @Override
    protected void after() {
        System.clearProperty("patient.server");
        server.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
