package com.torsavex.elmalek.mohamed.elmalek;

import android.app.ActivityThread;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityThread;

/**
 * Robolectric has no ActivityThread while it sets up the next test, but the app's timers and
 * downloads from an earlier test still run then, and still lay out that test's views, which ask
 * for the current application; Robolectric's shadow throws instead. This one answers the
 * application those views belong to, the last one seen (registered in robolectric.properties).
 */
@Implements(value = ActivityThread.class, isInAndroidSdk = false)
public class ShadowActivityThreadBetweenTests extends ShadowActivityThread {

    private static Application lastApplication;

    @Implementation
    protected static Application currentApplication() {
        if (RuntimeEnvironment.getActivityThread() != null && ShadowActivityThread.currentApplication() != null)
            lastApplication = ShadowActivityThread.currentApplication();
        return lastApplication;
    }
}
