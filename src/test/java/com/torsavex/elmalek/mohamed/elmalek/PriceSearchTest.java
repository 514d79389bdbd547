/*
 * Tests for CarsPriceActivity in three uses: the price list opened from the drawer, the
 * notification list opened from the bell, and the results of a search. The price-list test also
 * covers the instalment popup, and further tests cover SearchActivity's chained spinners and its
 * price checks. signIn sets up a user whose favourites decide the notifications. waitCount then
 * waits until home shows that user's data from the server. searchToyota and choose drive the
 * spinners, and each choice waits until the next spinner has been refilled before the test goes
 * on.
 */
package com.torsavex.elmalek.mohamed.elmalek;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.app;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.dialog;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.home;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.http;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.mail;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.next;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.prefs;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.user;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The price list with its popup, the notifications and the search. */
@RunWith(RobolectricTestRunner.class)
public class PriceSearchTest {

    @Before
    public void server() {
        TestSupport.startServer();
    }

    /** Registers a user with these favourite models and signs them in; the user's id. */
    static String signIn(String... models) throws Exception {
        // Each model is added as a favourite with typebrand=1, before any activity starts.
        String id = user("Zero", mail("n"), true).getString("id");
        for (String model : models) {
            http(app().getString(R.string.ADD_FAVORITE) + "add&car_id=" + model + "&agent_id=" + id + "&typebrand=1", null);
        }
        // the cached name differs from the server's, so the drawer shows when the user's data came
        prefs().edit().putString("USER_ME", prefs().getString("USER_ME", "").replace("Zero", "Cached")).commit();
        return id;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The welcome text turning into the server's name "Zero" shows the user's data has arrived, so
     * the private count field compared is the one set from that data.
     */
    static void waitCount(final HomeActivity home, final int count) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(home.getWindow().getDecorView(), R.id.txt_d_welcome).equals("Zero")
                        && (int) ReflectionHelpers.getField(home, "count") == count;
            }
        });
    }

    @Test
    public void priceListPopupAndItsButtons() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.item_price).performClick();
        CarsPriceActivity prices = next(home, CarsPriceActivity.class);
        ListView list = (ListView) prices.findViewById(R.id.list_base_car_price);
        // eight models, each pinned above its cars
        waitRows(list, 8 + 17);
        // Row 0 is the model header with a single text, and row 1 is its first car.
        assertEquals(Arrays.asList("كورولا"), TestSupport.texts(list.getChildAt(0)));
        List<String> car = TestSupport.texts(list.getChildAt(1));
        // car.toString() is the failure message, so a failing run prints the row's texts.
        assertTrue(car.toString(), car.contains(" السعر كاش:410000ج.م") && car.contains(" السعر السوقى:420000ج.م"));

        View popup = prices.findViewById(R.id.l_layout_popup);
        // Three ways to close the popup, each after opening it again from row 1: null stands for
        // the back key, then the outside layout, then badgeView.
        View[] closers = {null, prices.findViewById(R.id.r_layout_popup), prices.badgeView};
        for (View closer : closers) {
            list.getChildAt(1).findViewById(R.id.btn_sub_money_details).performClick();
            assertEquals(View.VISIBLE, popup.getVisibility());
            if (closer == null) {
                prices.onBackPressed();
            } else {
                closer.performClick();
            }
            assertEquals(View.GONE, popup.getVisibility());
        }
        // Row 2 is the car priced 480000. Each expected monthly value equals what is left after
        // the down payment divided by 40, e.g. (480000 − 144000) / 40 = 8400.
        list.getChildAt(2).findViewById(R.id.btn_sub_money_details).performClick();
        // 30, 40 and 50 % of 480000 down, then the monthly instalments
        assertEquals(Arrays.asList("144000", "192000", "240000"), Arrays.asList(text(popup, R.id.txt_popup_car_base30),
                text(popup, R.id.txt_popup_car_base40), text(popup, R.id.txt_popup_car_base50)));
        assertEquals(Arrays.asList("8400", "7200", "6000"), Arrays.asList(text(popup, R.id.txt_popup_car_month30),
                text(popup, R.id.txt_popup_car_month40), text(popup, R.id.txt_popup_car_month50)));
        popup.findViewById(R.id.btn_popup_get_now).performClick();
        // "Get now" starts InstallmentActivity2 with row 2's car id and price.
        Intent now = shadowOf(prices).getNextStartedActivity();
        assertEquals(InstallmentActivity2.class.getName(), now.getComponent().getClassName());
        assertEquals("112", now.getStringExtra("CAR_ID"));
        assertEquals("480000", now.getStringExtra("CAR_PRICE"));

        // The details button on row 1 opens the full sheet for car 111, the car before row 2's
        // 112.
        list.getChildAt(1).findViewById(R.id.btn_sub_car_details).performClick();
        CarFullViewActivity sheet = next(prices, CarFullViewActivity.class);
        assertEquals("111", sheet.getIntent().getStringExtra("CAR_ID"));
    }

    @Test
    public void notificationBellListsNotifiedCarsAndMarksOneSeen() throws Exception {
        // With model 11 as a favourite, the server reports three notifications, which the drawer
        // count must reach before the bell is used.
        final String id = signIn("11");
        HomeActivity home = home();
        waitCount(home, 3);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.testAction));
        CarsPriceActivity prices = next(home, CarsPriceActivity.class);
        assertEquals(prices.getString(R.string.notification_on_off), text(prices.findViewById(R.id.toolbar), R.id.toolbar_title));
        ListView list = (ListView) prices.findViewById(R.id.list_base_car_price);
        // One model header plus the three notified cars.
        waitRows(list, 1 + 3);
        list.getChildAt(1).findViewById(R.id.btn_sub_car_details).performClick();
        assertEquals("111", shadowOf(prices).getNextStartedActivity().getStringExtra("CAR_ID"));
        // Polls the server's NOTIFICATION view until its answer shows the change the detail tap
        // made there.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return http(app().getString(R.string.NOTIFICATION) + id + "&action=view", null).contains("\"2\"");
            }
        });
    }

    @Test
    public void bellWithoutCountOrSignInOnlyToasts() throws Exception {
        // A guest: the bell only toasts M_show_like.
        HomeActivity guest = home();
        guest.onOptionsItemSelected(new RoboMenuItem(R.id.testAction));
        assertEquals(guest.getString(R.string.M_show_like), ShadowToast.getTextOfLatestToast());
        // A user with no favourites, so the count settles at 0 and the bell toasts
        // no_notification.
        signIn();
        HomeActivity user = home();
        waitCount(user, 0);
        user.onOptionsItemSelected(new RoboMenuItem(R.id.testAction));
        assertEquals(user.getString(R.string.no_notification), ShadowToast.getTextOfLatestToast());
        // Neither bell tap may have started an activity.
        assertNull(shadowOf(guest).getNextStartedActivity());
        assertNull(shadowOf(user).getNextStartedActivity());
    }

    /** Search from home's toolbar, with the agent group's Toyota chosen (420000 .. 950000). */
    static SearchActivity searchToyota() throws Exception {
        HomeActivity home = home();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        SearchActivity search = next(home, SearchActivity.class);
        // The first spinner's row 0 fills the second with three rows, and the second's row 1 fills
        // the third with three rows.
        choose(search.type1, 0, search.type2, 3);
        choose(search.type2, 1, search.type3, 3);
        return search;
    }

    /** Chooses a row of the spinner and waits until the next one shows n rows. */
    static void choose(Spinner spinner, int row, final Spinner next, final int n) throws Exception {
        // Waits for the next spinner to get an adapter, so the count check below has one to read.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return next.getAdapter() != null;
            }
        });
        spinner.setSelection(row);
        // Selecting the row reloads the next spinner; n rows mark that the reload is done.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return next.getAdapter().getCount() == n;
            }
        });
    }

    @Test
    public void searchListsCarsInRangeOrOpensTheCategory() throws Exception {
        final SearchActivity search = searchToyota();
        assertEquals(2, search.type1.getAdapter().getCount());
        // A range of 400000 to 500000 lies inside the model's bounds and yields three rows, two of
        // them Corolla trims.
        search.from.setText("400000");
        search.to.setText("500000");
        search.search.performClick();
        CarsPriceActivity prices = next(search, CarsPriceActivity.class);
        ListView list = (ListView) prices.findViewById(R.id.list_base_car_price);
        waitRows(list, 3);
        String shown = TestSupport.texts(list).toString();
        assertTrue(shown, shown.contains("كورولا 1.6 ستاندرد") && shown.contains("كورولا 1.6 هاي لاين"));

        // Choosing a car fills the fourth spinner with four rows. Picking its row 2 hides the
        // price fields, and search then opens car 112's sheet directly instead of a list.
        choose(search.type3, 1, search.type4, 4);
        search.type4.setSelection(2);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.from.getVisibility() == View.INVISIBLE;
            }
        });
        search.search.performClick();
        Intent sheet = shadowOf(search).getNextStartedActivity();
        assertEquals(CarFullViewActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("112", sheet.getStringExtra("CAR_ID"));
    }

    @Test
    public void searchRefusesReversedOrOutOfRangePrices() throws Exception {
        SearchActivity search = searchToyota();
        // Three refusals: a "from" above "to" gives search_small, a range below the model's 420000
        // gives search_small_too, and one above 950000 gives search_large. Each message name is
        // resolved with getIdentifier.
        String[][] cases = {{"600000", "500000", "search_small"}, {"100000", "300000", "search_small_too"},
                {"1000000", "2000000", "search_large"}};
        for (String[] c : cases) {
            search.from.setText(c[0]);
            search.to.setText(c[1]);
            search.search.performClick();
            String error = search.getString(search.getResources().getIdentifier(c[2], "string", search.getPackageName()));
            assertEquals(error, ShadowToast.getTextOfLatestToast());
            // The error sits on whichever field the activity marked: from if it has an error,
            // otherwise to.
            EditText field = search.from.getError() != null ? search.from : search.to;
            assertEquals(error, field.getError().toString());
            // A refused search starts nothing.
            assertNull(shadowOf(search).getNextStartedActivity());
        }
        // a car chosen and then unchosen: the model's bounds (420000 .. 950000) hold again
        choose(search.type3, 1, search.type4, 4);
        choose(search.type3, 0, search.type4, 1);
        search.from.setText("600000");
        search.to.setText("900000");
        search.search.performClick();
        next(search, CarsPriceActivity.class);
    }

    @Test
    public void searchWithABrokenAnswerOffersARetry() throws Exception {
        HomeActivity home = home();
        // Sets a broken answer for /search only until the dialog shows, and the finally block
        // removes it, so the retry gets the normal answer.
        StubServer.broken.put("/search", "[{\"typebrand\":1}]");
        SearchActivity search;
        try {
            home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
            search = next(home, SearchActivity.class);
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            StubServer.broken.remove("/search");
        }
        // After the retry, the first spinner choice filling the second proves the data loaded
        // again.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose(search.type1, 0, search.type2, 3);
    }
}
