/*
 * Robolectric tests that walk the comparison screens, the four installment steps and the order
 * request by real clicks, with StubServer answering and StubServer.broken used to make chosen
 * paths fail. start builds an activity and waits for its loading overlay to go, and find searches
 * a view tree by id and text. chooseCar combines the two to go from home to a chosen variant's
 * intent, and throughStep1 and order rely on start in the same way. Comparison slots persist in
 * shared preferences under CAR_ONE_ME and CAR_TWO_ME, and the compare flag in StaticData, so state
 * carries from one screen to the next. Spinner choices go through select, which runs the main
 * looper so selection callbacks finish before the next assertion.
 */
package com.torsavex.elmalek.mohamed.elmalek;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torsavex.elmalek.mohamed.elmalek.Models.StaticData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import java.util.Arrays;

import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.app;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.dialog;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.home;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.http;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.mail;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.message;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.next;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.prefs;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.text;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Comparison (DifferenceActivity, StartDifferenceActivity), the installment calculator
 * (InstallmentActivity 1-4) and the order request, driven from HomeActivity on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CompareInstallmentTest {

    @Before
    public void setUp() {
        // Every screen in these tests loads from the server, so it is started before each test.
        TestSupport.startServer();
    }

    /** Starts an activity, then waits until the server's answer has hidden its loading overlay. */
    static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the overlay is looked up.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        View overlay = activity.findViewById(R.id.alpha_layout);
        // A screen without alpha_layout passes at once, because the lambda treats null as done.
        // Otherwise it waits until the overlay is no longer VISIBLE, whether INVISIBLE or GONE.
        TestSupport.waitFor(() -> overlay == null || overlay.getVisibility() != View.VISIBLE);
        return activity;
    }

    /** The first shown view under root with that id (and that text, when given). */
    static View find(View root, int id, String text) {
        // Depth-first search, checking a parent before its children. A view matches when it is
        // VISIBLE, when id is 0 (meaning any id) or equal to its id, and when text is null or
        // equals a TextView's text. A non-visible view is never returned, but its children are
        // still searched on their own visibility.
        if (root.getVisibility() == View.VISIBLE && (id == 0 || root.getId() == id) && (text == null
                || root instanceof TextView && text.equals(((TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id, text);
                if (v != null) {
                    return v;
                }
            }
        }
        // Returns null when nothing under root matches; callers that click the result at once
        // would then throw.
        return null;
    }

    static View root(Activity a) {
        // The decor view is the window's top view, so find starting from here covers the whole
        // activity layout.
        return a.getWindow().getDecorView();
    }

    /** From home: brand 1's grid cell, then the variant of that name in CarModelActivity. */
    static Intent chooseCar(HomeActivity home, String variant) throws Exception {
        // Passes no text, so the first visible model_layer in the home grid is clicked.
        find(home.findViewById(R.id.gridview), R.id.model_layer, null).performClick();
        // next(home) returns the intent home started, and start builds CarModelActivity from it
        // and waits for its overlay.
        CarModelActivity models = start(CarModelActivity.class, next(home));
        ListView list = (ListView) models.findViewById(R.id.listview);
        // The list fills asynchronously, so rows are polled for before find can see them.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        find(list, R.id.car_layer, null).performClick();
        // Runs the main-thread work queued by the car layer click, so the variants are present
        // before find looks for the variant name.
        idle();
        find(list, R.id.txt_name_types, variant).performClick();
        // Returns the intent started by the variant click without creating the activity, so each
        // caller decides which activity to build from it.
        return next(models);
    }

    static void idle() {
        // Runs every task queued on the main looper. Clicks and selections that post work need
        // this before their effects can be asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void select(Spinner spinner, int position) {
        // The selection callback runs through the main looper, so idle() delivers it before the
        // caller asserts.
        spinner.setSelection(position);
        idle();
    }

    @Test
    public void comparisonSlots() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.item_difference).performClick();
        DifferenceActivity diff = start(DifferenceActivity.class, next(home));
        // With neither slot filled, the start button is INVISIBLE.
        assertEquals(View.INVISIBLE, diff.findViewById(R.id.btn_start_difference).getVisibility());

        // An empty slot goes home with the compare flag; a brand, then a variant, comes back.
        diff.findViewById(R.id.add_car1).performClick();
        // Tapping an empty slot shows the chose-car toast, sets StaticData.AddToCompare and starts
        // HomeActivity.
        assertEquals(diff.getString(R.string.chose_car_message), ShadowToast.getTextOfLatestToast());
        assertTrue(StaticData.AddToCompare);
        assertEquals(HomeActivity.class.getName(), next(diff).getComponent().getClassName());
        // With the compare flag set, the variant click from a fresh home returns an intent with
        // COMEFROM set to MODEL, which is used to start DifferenceActivity.
        Intent back = chooseCar(home(), "كورولا 1.6 ستاندرد");
        assertEquals("MODEL", back.getStringExtra("COMEFROM"));
        diff = start(DifferenceActivity.class, back);
        assertEquals("كورولا 1.6 ستاندرد", text(diff, R.id.car_text_name_diff1));
        // One filled slot is not enough, so the start button stays INVISIBLE.
        assertEquals(View.INVISIBLE, diff.findViewById(R.id.btn_start_difference).getVisibility());

        // The car sheet's "add to comparison" fills slot two; the start button shows.
        Intent sheet = chooseCar(home(), "كورولا 2.0 سبورت");
        CarFullViewActivity full = start(CarFullViewActivity.class, sheet);
        full.findViewById(R.id.add_to_difference).performClick();
        diff = start(DifferenceActivity.class, next(full));
        assertEquals("كورولا 2.0 سبورت", text(diff, R.id.car_text_name_diff2));
        assertEquals(View.VISIBLE, diff.findViewById(R.id.btn_start_difference).getVisibility());

        // Both slots are kept for the next visit from the drawer.
        home = home();
        home.findViewById(R.id.item_difference).performClick();
        diff = start(DifferenceActivity.class, next(home));
        assertEquals("كورولا 1.6 ستاندرد", text(diff, R.id.car_text_name_diff1));
        assertEquals(View.VISIBLE, diff.findViewById(R.id.btn_start_difference).getVisibility());

        // With two chosen, the car sheet asks first.
        full = start(CarFullViewActivity.class, sheet);
        full.findViewById(R.id.add_to_difference).performClick();
        assertEquals(full.getString(R.string.M_text), message(dialog()));
        assertNull(shadowOf(full).getNextStartedActivity());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(DifferenceActivity.class.getName(), next(full).getComponent().getClassName());

        // The X badge empties slot one, and the start button hides.
        find(root(diff), 0, "X").performClick();
        assertEquals(View.VISIBLE, diff.findViewById(R.id.add_car1).getVisibility());
        assertEquals(View.INVISIBLE, diff.findViewById(R.id.btn_start_difference).getVisibility());
        assertEquals("", prefs().getString("CAR_ONE_ME", null));
    }

    @Test
    public void comparisonTable() throws Exception {
        // Two filled slots, stored as DifferenceActivity stores the server's answers.
        String car = app().getString(R.string.GET_CAR) + "1&carid=";
        prefs().edit().putString("CAR_ONE_ME", http(car + "111", null))
                .putString("CAR_TWO_ME", http(car + "113", null)).commit();
        HomeActivity home = home();
        home.findViewById(R.id.item_difference).performClick();
        DifferenceActivity diff = start(DifferenceActivity.class, next(home));
        diff.findViewById(R.id.btn_start_difference).performClick();
        StartDifferenceActivity table = start(StartDifferenceActivity.class, next(diff));
        assertEquals("كورولا 1.6 ستاندرد", text(table, R.id.text_name_car1));
        assertEquals("كورولا 2.0 سبورت", text(table, R.id.text_name_car2));
        ListView list = (ListView) table.findViewById(R.id.list_difference);
        // The table has four rows. getView builds row 3 straight from the adapter, so the check
        // does not depend on what the ListView has laid out.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        // A row's texts are the feature name, then one value for each car, with a dash for car one
        // here.
        assertEquals(Arrays.asList("فتحة سقف", "-", "نعم"), TestSupport.texts(row));

        // Tapping the second car's name opens its sheet with car ID 113.
        table.findViewById(R.id.text_name_car2).performClick();
        Intent sheet = next(table);
        assertEquals(CarFullViewActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("113", sheet.getStringExtra("CAR_ID"));
    }

    @Test
    public void comparisonFailures() throws Exception {
        // A stored car that can't be read (the server's empty answer for a car it no longer has)
        // empties its slot, both on reopening and when it arrives.
        prefs().edit().putString("CAR_ONE_ME", "[]").commit();
        Intent chosen = new Intent(app(), DifferenceActivity.class).putExtra("COMEFROM", "HOME");
        // The same intent object is reused, with putExtra replacing COMEFROM on each pass. Both
        // HOME and MODEL with car 999 must leave slot one empty and its add button visible.
        for (String comeFrom : new String[]{"HOME", "MODEL"}) {
            DifferenceActivity diff = start(DifferenceActivity.class,
                    chosen.putExtra("COMEFROM", comeFrom).putExtra("CAR_ID", "999"));
            assertEquals(View.VISIBLE, diff.findViewById(R.id.add_car1).getVisibility());
            assertEquals("", prefs().getString("CAR_ONE_ME", null));
        }

        // The car request fails and the user cancels the retry dialog: the overlay is gone.
        StubServer.broken.put("/car", "");
        try {
            // Built without start(), which would wait on the overlay. This test waits for the
            // retry dialog instead, and checks the overlay only after the negative button.
            DifferenceActivity diff = Robolectric.buildActivity(DifferenceActivity.class,
                    chosen.putExtra("CAR_ID", "111")).setup().get();
            TestSupport.waitFor(() -> dialog() != null && dialog().isShowing());
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals(View.GONE, diff.findViewById(R.id.alpha_layout).getVisibility());
        } finally {
            StubServer.broken.remove("/car");
        }

        // An empty comparison answer: overlay hidden, retry dialog; a car name tap does nothing.
        StartDifferenceActivity table = Robolectric.buildActivity(StartDifferenceActivity.class,
                new Intent().putExtra("CAR1_ID", "999").putExtra("CAR2_ID", "113")).setup().get();
        // Car 999 yields an empty comparison answer. The overlay still hides and the internet
        // retry dialog shows.
        TestSupport.waitFor(() -> table.findViewById(R.id.alpha_layout).getVisibility() != View.VISIBLE);
        assertTrue(dialog().isShowing());
        assertEquals(table.getString(R.string.M_text_internet), message(dialog()));
        table.findViewById(R.id.text_name_car1).performClick();
        assertNull(shadowOf(table).getNextStartedActivity());
    }

    /** Step 1 from the drawer: group, brand, model and trim; next shows once a trim is chosen. */
    static InstallmentActivity2 throughStep1(HomeActivity home) throws Exception {
        // The spinners are set in order with select(), so each selection's callback has run before
        // the next spinner is read: group 0, brand 1 and model 1. After that the trim spinner
        // holds four entries.
        home.findViewById(R.id.item_calculate).performClick();
        InstallmentActivity step1 = start(InstallmentActivity.class, next(home));
        View next = step1.findViewById(R.id.button_next);
        select((Spinner) step1.findViewById(R.id.spinner_type1), 0);
        select((Spinner) step1.findViewById(R.id.spinner_type2), 1);
        select((Spinner) step1.findViewById(R.id.spinner_type3), 1);
        Spinner trims = (Spinner) step1.findViewById(R.id.spinner_type4);
        assertEquals(4, trims.getAdapter().getCount());
        // Next stays INVISIBLE until a trim is chosen.
        assertEquals(View.INVISIBLE, next.getVisibility());
        select(trims, 1);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        return start(InstallmentActivity2.class, next(step1));
    }

    @Test
    public void installmentCalculator() throws Exception {
        InstallmentActivity2 step2 = throughStep1(home());
        Spinner jobs = (Spinner) step2.findViewById(R.id.spinner_type1);
        // Three jobs: job 1 shows question 2 and hides question 3, and job 0 shows question 3 too.
        assertEquals(3, jobs.getAdapter().getCount());
        select(jobs, 1);
        assertEquals(View.VISIBLE, step2.findViewById(R.id.job_q2).getVisibility());
        assertEquals(View.INVISIBLE, step2.findViewById(R.id.job_q3).getVisibility());
        assertEquals("هل لديك حساب بنكي؟", text(step2, R.id.button_type3));
        select(jobs, 0);
        assertEquals(View.VISIBLE, step2.findViewById(R.id.job_q3).getVisibility());
        // Answers to the questions that a job with fewer rules hides go back to "0".
        select((Spinner) step2.findViewById(R.id.spinner_type3), 1);
        select((Spinner) step2.findViewById(R.id.spinner_type4), 1);
        select(jobs, 2);
        step2.findViewById(R.id.button_next).performClick();
        Intent toStep3 = next(step2);
        // Q2 and Q3 are read from the intent that step 2 started, not from its spinners.
        assertEquals(Arrays.asList("0", "0"),
                Arrays.asList(toStep3.getStringExtra("Q2"), toStep3.getStringExtra("Q3")));

        InstallmentActivity3 step3 = start(InstallmentActivity3.class, toStep3);
        // Step 3 receives the trim's price and offers two plans.
        assertEquals("420000", text(step3, R.id.edit_car_price));
        assertEquals(2, ((Spinner) step3.findViewById(R.id.spinner_type1)).getAdapter().getCount());
        // Plan 1: 20 % of 420000 at least, up to 5 years.
        assertEquals("84000", text(step3, R.id.edit_car_start_price));
        Spinner years = (Spinner) step3.findViewById(R.id.spinner_type2);
        assertEquals(5, years.getAdapter().getCount());
        // Position 4 is the fifth and longest term choice.
        select(years, 4);
        EditText down = (EditText) step3.findViewById(R.id.edit_car_start_price);
        // 83999 is one below the 20 % minimum, and 420000 is the whole price. Each sets the
        // error_price error on the field and starts no activity.
        for (String refused : new String[]{"83999", "420000"}) {
            down.setText(refused);
            step3.findViewById(R.id.button_next).performClick();
            assertEquals(step3.getString(R.string.error_price), down.getError().toString());
            assertNull(shadowOf(step3).getNextStartedActivity());
        }
        down.setText("120000");
        step3.findViewById(R.id.button_next).performClick();

        // Step 4 carries the typed down payment: (420000 - 120000) x (1 + 5 x 9 %) / 60
        InstallmentActivity4 step4 = start(InstallmentActivity4.class, next(step3));
        // Worked through: 420000 - 120000 = 300000, then 300000 x 1.45 = 435000, and 435000 / 60 =
        // 7250 a month.
        assertEquals(Arrays.asList("كورولا 1.6 ستاندرد", "420000", "120000", "7250"), Arrays.asList(
                text(step4, R.id.text_car_name), text(step4, R.id.text_car_price),
                text(step4, R.id.text_car_price_start), text(step4, R.id.text_car_inst)));
    }

    @Test
    public void orderRequest() throws Exception {
        // The car sheet's "go to installment" goes straight to step 2 with its car.
        CarFullViewActivity full = start(CarFullViewActivity.class, chooseCar(home(), "كورولا 1.6 هاي لاين"));
        full.findViewById(R.id.go_to_inst).performClick();
        Intent fromSheet = next(full);
        // The sheet's intent carries TYPE_BRAND 1, car 112 and that variant's price 480000.
        assertEquals(Arrays.asList("1", "112", "480000"), Arrays.asList(fromSheet.getStringExtra("TYPE_BRAND"),
                fromSheet.getStringExtra("CAR_ID"), fromSheet.getStringExtra("CAR_PRICE")));

        // So does the price list popup's get-now; then job 3 (one rule) and plan 2 (30 %, 3 years).
        HomeActivity home = home();
        home.findViewById(R.id.item_price).performClick();
        CarsPriceActivity prices = start(CarsPriceActivity.class, next(home));
        // The first visible details button in the price list opens the popup, whose get-now button
        // starts step 2 directly.
        find(root(prices), R.id.btn_sub_money_details, null).performClick();
        prices.findViewById(R.id.btn_popup_get_now).performClick();
        InstallmentActivity2 step2 = start(InstallmentActivity2.class, next(prices));
        select((Spinner) step2.findViewById(R.id.spinner_type1), 2);
        // Job position 2 hides question 2.
        assertEquals(View.INVISIBLE, step2.findViewById(R.id.job_q2).getVisibility());
        step2.findViewById(R.id.button_next).performClick();
        InstallmentActivity3 step3 = start(InstallmentActivity3.class, next(step2));
        select((Spinner) step3.findViewById(R.id.spinner_type1), 1);
        // Plan position 1: 30 % of 420000 is 126000, with three year choices. 200000 is then typed
        // as the down payment.
        assertEquals("126000", text(step3, R.id.edit_car_start_price));
        assertEquals(3, ((Spinner) step3.findViewById(R.id.spinner_type2)).getAdapter().getCount());
        ((EditText) step3.findViewById(R.id.edit_car_start_price)).setText("200000");
        step3.findViewById(R.id.button_next).performClick();
        Intent toStep4 = next(step3);

        // A guest gets the login dialog.
        ActivityController<InstallmentActivity4> guest =
                Robolectric.buildActivity(InstallmentActivity4.class, toStep4).setup();
        InstallmentActivity4 step4 = guest.get();
        step4.findViewById(R.id.button_next).performClick();
        assertEquals(step4.getString(R.string.M_login_inst), message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginBaseActivity.class.getName(), next(step4).getComponent().getClassName());

        // Signed in there and back, the request is saved: the done dialog leads home.
        guest.pause().stop();
        // user(...) runs while step 4 is stopped, so restart and resume come after it; the next
        // tap then sends the order.
        user("Order", mail("order"), true);
        guest.restart().resume();
        step4.findViewById(R.id.button_next).performClick();
        String done = step4.getString(R.string.get_car_now_message);
        TestSupport.waitFor(() -> dialog().isShowing() && message(dialog()).equals(done));
        // The last order the server recorded carries the typed 200000 as its downpayment.
        assertEquals("200000", StubServer.orders.get(StubServer.orders.size() - 1).get("downpayment"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(HomeActivity.class.getName(), next(step4).getComponent().getClassName());
        // The positive button starts HomeActivity and finishes step 4.
        assertTrue(step4.isFinishing());

        // Left with back before the answer comes: no dialog on the finished screen.
        Dialog before = ShadowDialog.getLatestDialog();
        int sent = StubServer.orders.size();
        InstallmentActivity4 left = start(InstallmentActivity4.class, toStep4);
        left.findViewById(R.id.button_next).performClick();
        left.onBackPressed();
        // Waits until the server holds the new order, then a further 500 ms by polling the clock,
        // which gives a late answer time to show a dialog.
        TestSupport.waitFor(() -> StubServer.orders.size() > sent);
        long end = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertSame(before, ShadowDialog.getLatestDialog());

        // The server can't be reached: the overlay hides and the retry dialog shows.
        StubServer.broken.put("/order", "");
        try {
            // order() waits for the internet retry dialog; the overlay must then be GONE.
            InstallmentActivity4 failed = order(toStep4, step4.getString(R.string.M_text_internet));
            assertEquals(View.GONE, failed.findViewById(R.id.alpha_layout).getVisibility());
        } finally {
            StubServer.broken.remove("/order");
        }

        // The server refuses an unknown user: the error dialog.
        prefs().edit().putString("USER_ME", "[{\"id\":\"999999\"}]").commit();
        order(toStep4, step4.getString(R.string.get_car_now_message_error));
    }

    /** Step 4's next; waits for the dialog with that message. */
    static InstallmentActivity4 order(Intent toStep4, String expected) throws Exception {
        // Each call builds a fresh step 4 from the same intent.
        InstallmentActivity4 step4 = start(InstallmentActivity4.class, toStep4);
        step4.findViewById(R.id.button_next).performClick();
        // Polls until a showing dialog's message equals expected; a dialog with any other message
        // does not end the wait.
        TestSupport.waitFor(() -> dialog() != null && dialog().isShowing() && message(dialog()).equals(expected));
        return step4;
    }
}
