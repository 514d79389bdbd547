package com.torsavex.elmalek.mohamed.elmalek;

import android.app.ActivityThread;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityThread;

/**
 * Robolectric has no ActivityThread while it sets up the next test, but the app's timers and
 * downloads from an earlier test still run then. A device answers no current application when
 * there is no ActivityThread; Robolectric's shadow throws instead. This one answers null, as a
 * device does (registered in robolectric.properties).
 */
@Implements(value = ActivityThread.class, isInAndroidSdk = false)
public class ShadowActivityThreadBetweenTests extends ShadowActivityThread {

    @Implementation
    protected static Application currentApplication() {
        return RuntimeEnvironment.getActivityThread() == null ? null : ShadowActivityThread.currentApplication();
    }
}
