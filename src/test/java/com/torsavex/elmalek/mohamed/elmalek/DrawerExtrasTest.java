/*
 * Robolectric tests that start HomeActivity against the stub server, click the drawer's call,
 * share, rate and feedback rows, and read what the activity launched from its shadow's queue of
 * started intents. startHome builds a new activity before each test, so the queue holds only what
 * that test's clicks started. The call test also runs the runtime-permission round trip. It reads
 * the recorded request, grants the permission and hands the result back to the activity.
 */
package com.torsavex.elmalek.mohamed.elmalek;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's call, share, rate and feedback rows. */
@RunWith(RobolectricTestRunner.class)
public class DrawerExtrasTest {

    /**
     * Replaced before each test, together with shadow, so no state carries from one test to the
     * next.
     */
    private HomeActivity home;
    private ShadowActivity shadow;

    @Before
    public void startHome() {
        // The server runs before setup because the activity is created and shown inside setup().
        TestSupport.startServer();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadow = shadowOf(home);
    }

    @Test
    public void callAsksForThePermissionThenCalls() {
        home.findViewById(R.id.item_call).performClick();
        // no call yet: only the system's permission prompt
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        // The request code is taken from the recorded request, so the result passed back matches
        // what the activity asked for.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);

        // The grant is made both on the application's shadow and in the result array, so the call
        // goes ahead whichever of the two the activity checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Only after the grant does the next started intent carry the call itself.
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01000000000", call.getDataString());
    }

    @Test
    public void shareOpensTheShareSheetWithTheStoreAddress() {
        home.findViewById(R.id.d_share).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in its EXTRA_INTENT extra, so that inner intent
        // is checked.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the shared text is fixed: the store link built from the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + home.getPackageName()));
    }

    @Test
    public void rateOpensTheStorePage() {
        home.findViewById(R.id.d_rate).performClick();
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), rate.getDataString());
    }

    @Test
    public void feedbackSendsTheTypedTextByMailAndClosesThePanel() {
        home.findViewById(R.id.d_feedback).performClick();
        // Clicking the feedback row shows this panel, and sending hides it again.
        View panel = home.findViewById(R.id.feedback_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((EditText) home.findViewById(R.id.feedback_txt)).setText("التطبيق ممتاز");
        home.findViewById(R.id.btn_send_feedback).performClick();

        // One click on send both starts the mail intent and closes the panel, as the last
        // assertion checks.
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + home.getString(R.string.feedback_mail), mail.getDataString());
        assertEquals("التطبيق ممتاز", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(View.GONE, panel.getVisibility());
    }
}
