/*
 * Drives the account screens end to end under Robolectric, against the server started by
 * TestSupport.startServer before each test. Each test starts at HomeActivity or builds
 * RegistrationActivity from an intent, types into fields and clicks. It then checks field errors,
 * toasts, dialogs, the stored LOGIN_ME and USER_ME preferences, the drawer rows and the next
 * started activity. Failures come from putting a path into the static StubServer.broken map, and
 * every test removes that entry in a finally block so later steps and tests see a working server.
 */
package com.torsavex.elmalek.mohamed.elmalek;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torsavex.elmalek.mohamed.elmalek.utilities.ActivityHelper;
import com.torsavex.elmalek.mohamed.elmalek.utilities.BaseActivity;
import com.torsavex.elmalek.mohamed.elmalek.web.WebPost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import server.StubServer;

import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.app;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.dialog;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.http;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.mail;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.message;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.next;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.prefs;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.text;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, registration (email, Facebook, Google), profile and logout, from the home drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Null means the field shows no error, so assertNull can check that an earlier mark was
     * cleared.
     */
    static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Waits until the latest toast equals the resource's text, so an earlier toast with other text
     * does not end the wait.
     */
    static void waitForToast(int res) throws Exception {
        TestSupport.waitFor(() -> app().getString(res).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the view while the server answers the path with the page (see StubServer.broken), until done holds. */
    static void clickWhileBroken(View v, String path, String page, Callable<Boolean> done) throws Exception {
        StubServer.broken.put(path, page);
        try {
            v.performClick();
            TestSupport.waitFor(done);
        } finally {
            // Removed in finally because the map is static: a wait that throws would otherwise
            // leave the path broken for every later test.
            StubServer.broken.remove(path);
        }
    }

    /** The registration answered with the page shows server_error, frees the form and signs no one in. */
    static void refusedRegistration(Activity reg, String page) throws Exception {
        // Clears the last toast, so a server_error toast left by an earlier attempt cannot satisfy
        // the wait before this click is answered.
        ShadowToast.reset();
        clickWhileBroken(reg.findViewById(R.id.btn_register_now), "/users", page,
                () -> app().getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        // The overlay must be gone again, or the form would stay blocked after the refusal.
        assertEquals(View.GONE, reg.findViewById(R.id.alpha_layout).getVisibility());
        assertFalse(prefs().getBoolean("LOGIN_ME", false));
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    private HomeActivity home;

    @Before
    public void start() {
        TestSupport.startServer();
    }

    private LoginBaseActivity loginScreen() throws Exception {
        // Kept in the field, because later checks in some tests look at this home.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.item_login).performClick();
        return next(home, LoginBaseActivity.class);
    }

    /** Home after a sign-in: the drawer shows the name (once GetUserData has answered) and the rows. */
    private HomeActivity signedInHome(Activity from, String name) throws Exception {
        HomeActivity signedIn = next(from, HomeActivity.class);
        // The form must be finishing as well, so going back does not return to it.
        assertTrue(from.isFinishing());
        assertTrue(prefs().getBoolean("LOGIN_ME", false));
        TestSupport.waitFor(() -> name.equals(text(signedIn, R.id.txt_d_welcome)));
        assertEquals(name, text(signedIn, R.id.txt_d_login));
        // The logout and favourites rows are expected to be visible once a user is signed in.
        assertEquals(View.VISIBLE, signedIn.findViewById(R.id.item_logout).getVisibility());
        assertEquals(View.VISIBLE, signedIn.findViewById(R.id.item_love).getVisibility());
        return signedIn;
    }

    @Test
    public void loginStoresTheUserAndTheDrawerShowsItsFreshName() throws Exception {
        String mail = mail("login");
        JSONObject user = user("Lina", mail, false);
        LoginBaseActivity login = loginScreen();
        type(login, R.id.edit_username, mail);
        type(login, R.id.edit_password, "secret");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> prefs().getBoolean("LOGIN_ME", false));
        // USER_ME holds a JSON array whose first object must carry the id of the user made above.
        assertEquals(user.getString("id"), new JSONArray(prefs().getString("USER_ME", "")).getJSONObject(0).getString("id"));
        // renamed on the server meanwhile: GetUserData brings the new name
        http(app().getString(R.string.GIT_USER_DATA) + "edit&id=" + user.getString("id"), "First_Name=Lulu");
        // The drawer must show "Lulu", not the "Lina" stored at login, so home must have read the
        // renamed user.
        signedInHome(login, "Lulu");
    }

    @Test
    public void loginMarksEmptyFieldsAndRefusesAWrongPair() throws Exception {
        String mail = mail("wrong");
        user("Lina", mail, false);
        LoginBaseActivity login = loginScreen();
        // Both fields are empty, so each gets its own error and the login goes no further.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.E_email), error(login, R.id.edit_username));
        assertEquals(login.getString(R.string.E_password), error(login, R.id.edit_password));
        type(login, R.id.edit_username, mail);
        type(login, R.id.edit_password, "nope");
        // the server out of reach: the form is freed and the retry dialog shown
        clickWhileBroken(login.findViewById(R.id.btn_login), "/users", "", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(View.GONE, login.findViewById(R.id.alpha_layout).getVisibility());
        assertEquals(login.getString(R.string.M_text_internet), message(dialog()));
        // The positive button retries the same login with the path restored: the old username
        // error is gone, and the wrong password brings error_user_password without a sign-in.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(error(login, R.id.edit_username));
        waitForToast(R.string.error_user_password);
        assertFalse(prefs().getBoolean("LOGIN_ME", false));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private RegistrationActivity emailRegistration() throws Exception {
        LoginBaseActivity login = loginScreen();
        // btn_new_login opens the email form, which shows the password field, unlike the social
        // forms.
        login.findViewById(R.id.btn_new_login).performClick();
        return next(login, RegistrationActivity.class);
    }

    private void fill(Activity reg, String first, String last, String mail, String phone, String password) {
        type(reg, R.id.edit_registration_first_name, first);
        type(reg, R.id.edit_registration_last_name, last);
        type(reg, R.id.edit_registration_mail, mail);
        type(reg, R.id.edit_registration_phone, phone);
        type(reg, R.id.edit_registration_password, password);
    }

    @Test
    public void registrationByEmailSignsIn() throws Exception {
        String mail = mail("reg");
        RegistrationActivity reg = emailRegistration();
        // An 11-digit phone passes the check here; the next test shows 4 and 12 digits refused.
        fill(reg, "Omar", "Fathy", mail, "01234567890", "pw1");
        reg.findViewById(R.id.btn_register_now).performClick();
        signedInHome(reg, "Omar");
        assertEquals(mail, new JSONArray(prefs().getString("USER_ME", "")).getJSONObject(0).getString("Email"));
        // the password was registered with the user: it signs in
        assertEquals(1, new JSONArray(http(app().getString(R.string.FACEBOOK_LINK), "Email=" + mail + "&Password=pw1")).length());
    }

    @Test
    public void registrationChecksEachFieldAndRefusesATakenEmail() throws Exception {
        RegistrationActivity reg = emailRegistration();
        // Every field is wrong at once, so one click must mark all five, each with its own
        // message; "0123" is too short for the phone.
        fill(reg, "", "", "no-at-sign", "0123", "");
        reg.findViewById(R.id.btn_register_now).performClick();
        assertEquals(reg.getString(R.string.E_f_name), error(reg, R.id.edit_registration_first_name));
        assertEquals(reg.getString(R.string.E_l_name), error(reg, R.id.edit_registration_last_name));
        assertEquals(reg.getString(R.string.E_email1), error(reg, R.id.edit_registration_mail));
        assertEquals(reg.getString(R.string.E_phone2), error(reg, R.id.edit_registration_phone));
        assertEquals(reg.getString(R.string.E_password), error(reg, R.id.edit_registration_password));
        // Twelve digits are also refused with E_phone2, so the phone check is not only a minimum
        // length.
        type(reg, R.id.edit_registration_phone, "012345678901");
        reg.findViewById(R.id.btn_register_now).performClick();
        assertEquals(reg.getString(R.string.E_phone2), error(reg, R.id.edit_registration_phone));

        String taken = mail("taken");
        user("First", taken, false);
        fill(reg, "Omar", "Fathy", taken, "01234567890", "pw1");
        // Every field now passes, so the mail field gets no error; the server's refusal of the
        // taken address shows only as the server_error toast.
        reg.findViewById(R.id.btn_register_now).performClick();
        assertNull(error(reg, R.id.edit_registration_mail));
        waitForToast(R.string.server_error);
        assertFalse(prefs().getBoolean("LOGIN_ME", false));
        assertNull(shadowOf(reg).getNextStartedActivity());
        // The same form, now answered with an HTML error page.
        refusedRegistration(reg, "<html>error</html>");
    }

    /** Registration prefilled from a social profile: no password, the phone marked until typed. */
    private void registerSocial(RegistrationActivity reg, String first, String last, String mail) throws Exception {
        assertEquals(View.GONE, reg.findViewById(R.id.edit_registration_password).getVisibility());
        assertEquals(first, text(reg, R.id.edit_registration_first_name));
        assertEquals(last, text(reg, R.id.edit_registration_last_name));
        assertEquals(mail, text(reg, R.id.edit_registration_mail));
        // Before anything is typed, the phone is marked with E_phone, not the E_phone2 of the
        // email form.
        assertEquals(reg.getString(R.string.E_phone), error(reg, R.id.edit_registration_phone));
        type(reg, R.id.edit_registration_phone, "01098765432");
        reg.findViewById(R.id.btn_register_now).performClick();
        signedInHome(reg, first);
        assertEquals(mail, new JSONArray(prefs().getString("USER_ME", "")).getJSONObject(0).getString("Email"));
    }

    @Test
    public void facebookSignInRegistersFromTheProfile() throws Exception {
        LoginBaseActivity login = loginScreen();
        login.findViewById(R.id.btn_facebook).performClick();
        RegistrationActivity reg = next(login, RegistrationActivity.class);
        // COME_FROM tells the registration screen which profile to read.
        assertEquals("FACEBOOK", reg.getIntent().getStringExtra("COME_FROM"));
        registerSocial(reg, "Test", "User", "fb.user@example.com");
    }

    @Test
    public void googleSignInRegistersFromTheAccountsProfile() throws Exception {
        // The nanoTime tag makes the mail and the family name new on each run, so the server does
        // not refuse a repeated address.
        String tag = "" + System.nanoTime(), mail = "sara.nabil" + tag + "@gmail.com";
        AccountManager am = AccountManager.get(app());
        Account account = new Account(mail, "com.google");
        shadowOf(am).addAccount(account);
        // The token type must equal the scope the Google button asks for, or no token is found.
        // The token is the mail itself, and registerSocial expects the names "Sara" and "Nabil"
        // plus the tag from the profile read with it.
        am.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/userinfo.profile", mail);
        LoginBaseActivity login = loginScreen();
        login.findViewById(R.id.btn_google).performClick();
        RegistrationActivity reg = next(login, RegistrationActivity.class);
        assertEquals("GOOGLE", reg.getIntent().getStringExtra("COME_FROM"));
        registerSocial(reg, "Sara", "Nabil" + tag, mail);
    }

    @Test
    public void socialRegistrationRefusedByTheServerStaysSignedOut() throws Exception {
        // Setting the static profile directly skips the token and network step; the Google branch
        // of the registration screen reads this text.
        AbstractGetNameTask.GOOGLE_USER_DATA = "{\"given_name\":\"Sara\",\"family_name\":\"Nabil\"}";
        // a Facebook work entry without a position
        String fb = "{\"first_name\":\"Mona\",\"last_name\":\"Said\",\"email\":\"" + mail("fb")
                + "\",\"work\":[{\"employer\":{\"name\":\"Acme\"}}]}";
        Intent google = new Intent(app(), RegistrationActivity.class).putExtra("COME_FROM", "GOOGLE").putExtra("email_id", mail("g"));
        Intent facebook = new Intent(app(), RegistrationActivity.class).putExtra("COME_FROM", "FACEBOOK").putExtra("FACEBOOK_DATA", fb);
        // Both sources follow the same path: two refused answers, an error page and then an empty
        // array, followed by a real registration that signs in.
        for (Intent intent : new Intent[]{google, facebook}) {
            RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
            String first = text(reg, R.id.edit_registration_first_name);
            // The first name comes from whichever profile the intent carries.
            assertTrue(first.equals("Sara") || first.equals("Mona"));
            type(reg, R.id.edit_registration_phone, "01098765432");
            refusedRegistration(reg, "<html>error</html>");
            // An empty JSON array must also count as a refusal.
            refusedRegistration(reg, "[]");
            reg.findViewById(R.id.btn_register_now).performClick();
            signedInHome(reg, first);
            // Clearing the preferences ends the sign-in, so the second pass starts signed out and
            // the LOGIN_ME check in refusedRegistration holds.
            prefs().edit().clear().commit();
        }
    }

    @Test
    public void postThatFailsOnTheNetworkReportsTheFailure() throws Exception {
        AtomicBoolean failed = new AtomicBoolean();
        // Only onFailedResult is overridden; it sets the flag that the wait below reads.
        BaseActivity target = new BaseActivity() {
            @Override
            public void onFailedResult() {
                failed.set(true);
            }
        };
        StubServer.broken.put("/users", "");
        try {
            // No further call is made: creating the WebPost alone must send the request, and the
            // broken path must turn it into onFailedResult.
            new WebPost(target, app().getString(R.string.FACEBOOK_LINK), new FormEncodingBuilder().add("Email", "x").build(),
                    ActivityHelper.Tags.ApiMain);
            TestSupport.waitFor(failed::get);
        } finally {
            StubServer.broken.remove("/users");
        }
    }

    @Test
    public void googleWithoutAccountShowsTheToastAndFreesTheForm() throws Exception {
        LoginBaseActivity login = loginScreen();
        login.findViewById(R.id.btn_google).performClick();
        // With no account added, the Google button shows this fixed toast and starts nothing.
        assertEquals("No Google Account Sync!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.GONE, login.findViewById(R.id.alpha_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.gif_layout).getVisibility());
        // A tap on the login button reaches it through the window: the empty fields are marked.
        View button = login.findViewById(R.id.btn_login);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The button's centre in window coordinates, which is the space the root view's touch
        // dispatch uses.
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        // A down and then an up at the same point make a click; downTime and eventTime are 0 and
        // no meta keys are set.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            button.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // The click from touch is posted to the main thread, so the looper must run before the
        // error is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.E_email), error(login, R.id.edit_username));
    }

    @Test
    public void profileSavesTheChangesAndReturnsHomeWithTheNewName() throws Exception {
        String mail = mail("profile");
        // With true, the home built next is expected to show the name at once, with no login step
        // in this test.
        JSONObject user = user("Hana", mail, true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.waitFor(() -> "Hana".equals(text(home, R.id.txt_d_welcome)));
        home.findViewById(R.id.txt_d_welcome).performClick();
        // Once a user is signed in, tapping the welcome name opens the profile.
        ProfileActivity profile = next(home, ProfileActivity.class);
        assertEquals("Hana", text(profile, R.id.edit_registration_first_name));
        assertEquals("01234567890", text(profile, R.id.edit_registration_phone));
        assertEquals(mail, text(profile, R.id.edit_registration_mail));
        // The mail is shown but cannot be edited on the profile.
        assertFalse(profile.findViewById(R.id.edit_registration_mail).isEnabled());
        type(profile, R.id.edit_registration_first_name, "Hanan");
        type(profile, R.id.edit_registration_phone, "01111111111");
        // an error page for an answer: the ten-second timeout frees the screen
        View overlay = profile.findViewById(R.id.alpha_layout);
        StubServer.broken.put("/user", "<html>error</html>");
        try {
            profile.findViewById(R.id.button_save).performClick();
            // The sleep uses up 8 s of the 10 s timeout, leaving waitFor only the rest to cover.
            Thread.sleep(8000);
            TestSupport.waitFor(() -> overlay.getVisibility() == View.GONE);
        } finally {
            StubServer.broken.remove("/user");
        }
        // The timeout is reported through the M_title_internet toast.
        assertEquals(profile.getString(R.string.M_title_internet), ShadowToast.getTextOfLatestToast());
        // The second save, with the path restored, goes through and returns to home.
        profile.findViewById(R.id.button_save).performClick();
        signedInHome(profile, "Hanan");
        JSONObject stored = new JSONArray(prefs().getString("USER_ME", "")).getJSONObject(0);
        assertEquals("01111111111", stored.getString("Phone"));
        // Full_Name is rebuilt from the new first name and the last name kept from before.
        assertEquals("Hanan Adel", stored.getString("Full_Name"));
        // the server holds the change, and the old password still signs in
        JSONArray again = new JSONArray(http(app().getString(R.string.FACEBOOK_LINK), "Email=" + mail + "&Password=secret"));
        assertEquals(user.getString("id"), again.getJSONObject(0).getString("id"));
        assertEquals("Hanan", again.getJSONObject(0).getString("First_Name"));
    }

    @Test
    public void logoutClearsTheUserAndShowsTheGuestDrawer() throws Exception {
        user("Ali", mail("logout"), true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.waitFor(() -> "Ali".equals(text(home, R.id.txt_d_welcome)));
        home.findViewById(R.id.item_logout).performClick();
        // The logout row asks for confirmation, and the positive button confirms it.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> home.findViewById(R.id.item_logout).getVisibility() == View.GONE);
        assertEquals(View.GONE, home.findViewById(R.id.item_love).getVisibility());
        assertEquals(home.getString(R.string.d_welcome), text(home, R.id.txt_d_welcome));
        assertEquals(home.getString(R.string.d_sign_in), text(home, R.id.txt_d_login));
        // With a default of true, this passes only if LOGIN_ME was written as false, not merely
        // left absent.
        assertFalse(prefs().getBoolean("LOGIN_ME", true));
        // In the same way, the null default means USER_ME must be stored as the empty string.
        assertEquals("", prefs().getString("USER_ME", null));
        // the row now leads to the login screen again
        home.findViewById(R.id.item_login).performClick();
        next(home, LoginBaseActivity.class);
    }
}
