package com.torsavex.elmalek.mohamed.elmalek;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server stand-in and its users, waiting for the server's answers on
 * the main looper, following the screens the app starts, and the texts a screen shows.
 */
public class TestSupport {

    public static void startServer() {
        StubServer.start();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            looper.idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            SystemClock.sleep(20);
        }
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    public static String mail(String who) {
        return who + System.nanoTime() + "@example.com";
    }

    /** The server's answer to a GET, or to a POST of the form when given; "" for an empty one. */
    public static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Registers an email user on the server; with signIn, stores it as the app's login does. */
    public static JSONObject user(String first, String mail, boolean signIn) throws Exception {
        String answer = http(app().getString(R.string.FACEBOOK_LINK), "Type=1&First_Name=" + first
                + "&Last_Name=Adel&Phone=01234567890&Password=secret&Email=" + mail);
        if (signIn) {
            prefs().edit().putString("USER_ME", answer).putBoolean("LOGIN_ME", true).commit();
        }
        return new JSONArray(answer).getJSONObject(0);
    }

    /** Starts home and waits for its brand grid. */
    public static HomeActivity home() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitRows((AdapterView<?>) home.findViewById(R.id.gridview), 5);
        return home;
    }

    /** Waits until the list shows n rows. */
    public static void waitRows(AdapterView<?> list, int n) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() > 0);
    }

    /** Waits for the intent the activity starts and takes it. */
    public static Intent next(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits for the activity the given one starts, checks its class and builds it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = next(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
