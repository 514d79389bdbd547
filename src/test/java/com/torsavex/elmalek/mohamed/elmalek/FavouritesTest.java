/*
 * Favourites tests against the stub server. For a signed-in user, the heart on each row of a
 * brand's model list is tapped, and each tap is checked three ways: against the server's stored
 * favourites, the heart drawable and the activity's private menu counter. Other tests open the
 * favourites list from the drawer, remove a favourite there, and reload it through the offline
 * retry dialog. Guests get a login dialog instead. The helpers reach rows by position, so rows()
 * first waits until the adapter and the laid-out list both hold the expected count.
 */
package com.torsavex.elmalek.mohamed.elmalek;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.app;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.dialog;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.home;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.http;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.mail;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.message;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.next;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites: the heart on a brand's models with the menu counter, and the favourites list. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Set by firstBrand, so the guest test can later click the drawer row of that same home.
     */
    private HomeActivity home;

    @Before
    public void start() {
        TestSupport.startServer();
    }

    /** The user's favourite model ids, as the server holds them. */
    static String favourites(String userId) throws Exception {
        // Asks the ADD_FAVORITE endpoint with action view and joins the returned ids with commas
        // in server order. For example, [{"id":"11"},{"id":"12"}] gives "11,12" and an empty array
        // gives "".
        JSONArray a = new JSONArray(http(app().getString(R.string.ADD_FAVORITE) + "view&agent_id=" + userId, null));
        String ids = "";
        for (int i = 0; i < a.length(); i++) {
            ids += (ids.isEmpty() ? "" : ",") + a.getJSONObject(i).getString("id");
        }
        return ids;
    }

    /** Taps the home grid's first brand (تويوتا: models 11 and 12) and waits for its models. */
    private CarModelActivity firstBrand() throws Exception {
        home = home();
        ((GridView) home.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.model_layer).performClick();
        // Model rows arrive asynchronously, so the activity is returned only once both of the
        // brand's models show.
        return rows(next(home, CarModelActivity.class), 2);
    }

    private static CarModelActivity rows(CarModelActivity models, int count) throws Exception {
        ListView list = (ListView) models.findViewById(R.id.listview);
        // Both counts are needed: the adapter can hold data before the list has laid out its
        // children, and getChildAt would then return null.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && list.getChildCount() == count);
        return models;
    }

    private static ImageView heart(CarModelActivity models, int row) {
        return (ImageView) ((ListView) models.findViewById(R.id.listview)).getChildAt(row).findViewById(R.id.img_love_model);
    }

    private static String name(CarModelActivity models, int row) {
        return ((TextView) ((ListView) models.findViewById(R.id.listview)).getChildAt(row)
                .findViewById(R.id.txt_car_type)).getText().toString();
    }

    private static int heartImage(CarModelActivity models, int row) {
        // The shadow records which drawable resource the image was made from, so it can be
        // compared with lovered or lovegrey.
        return shadowOf(heart(models, row).getDrawable()).getCreatedFromResId();
    }

    private static int counter(CarModelActivity models) throws Exception {
        // Reads the private field "count" by reflection, so renaming that field breaks these
        // tests.
        return ReflectionHelpers.getField(models, "count");
    }

    private static void tapHeart(CarModelActivity models, int row) throws Exception {
        // Clears earlier toasts, so the wait below only matches the toast from this tap.
        ShadowToast.reset();
        heart(models, row).performClick();
        // The "done" toast marks that the server round trip for this tap has finished, so the
        // assertions that follow see its result.
        TestSupport.waitFor(() -> models.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void heartAddsAndRemovesAFavouriteAndMovesTheMenuCounter() throws Exception {
        // A signed-in user with no favourites, so both hearts start grey and the counter starts at
        // zero.
        String id = user("Fav", mail("heart"), true).getString("id");
        CarModelActivity models = firstBrand();
        assertEquals("كورولا", name(models, 0));
        assertEquals(R.drawable.lovegrey, heartImage(models, 0));
        // Trace: tapping row 0 adds 11 (counter 1), row 1 adds 12 (counter 2), and row 0 again
        // removes 11, leaving "12" and a counter of 1.
        tapHeart(models, 0);
        assertEquals("11", favourites(id));
        assertEquals(R.drawable.lovered, heartImage(models, 0));
        assertEquals(1, counter(models));
        tapHeart(models, 1);
        assertEquals("11,12", favourites(id));
        assertEquals(2, counter(models));
        tapHeart(models, 0);
        assertEquals("12", favourites(id));
        assertEquals(R.drawable.lovegrey, heartImage(models, 0));
        assertEquals(1, counter(models));

        // a model already favourite on load shows red; the heart menu opens the favourites
        CarModelActivity again = firstBrand();
        assertEquals(R.drawable.lovered, heartImage(again, 1));
        // a recycled row that showed a red heart shows grey for a model that is no favourite
        ListView list = (ListView) again.findViewById(R.id.listview);
        // Passing row 1's red-heart view as convertView for position 0 makes the adapter reuse it
        // for model 11, so the heart must be reset to grey.
        View recycled = list.getAdapter().getView(0, list.getChildAt(1), list);
        assertEquals(R.drawable.lovegrey, shadowOf(((ImageView) recycled.findViewById(R.id.img_love_model)).getDrawable()).getCreatedFromResId());
        assertTrue(again.onOptionsItemSelected(new RoboMenuItem(R.id.love)));
        CarModelActivity favs = rows(next(again, CarModelActivity.class), 1);
        // The favourites screen is the same CarModelActivity, told apart only by its COME_FROM
        // extra.
        assertEquals("FAV", favs.getIntent().getStringExtra("COME_FROM"));
    }

    @Test
    public void drawerListsTheFavouritesAndRemovingOneRefreshesTheList() throws Exception {
        JSONObject user = user("Fav", mail("list"), true);
        // The add URL is built once, and two models are stored straight on the server before home
        // starts.
        String add = app().getString(R.string.ADD_FAVORITE) + "add&agent_id=" + user.getString("id");
        http(add + "&car_id=12", null);
        http(add + "&car_id=51", null);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.item_love).performClick();
        CarModelActivity favs = rows(next(home, CarModelActivity.class), 2);
        assertEquals(home.getString(R.string.d_love), ((TextView) favs.findViewById(R.id.toolbar_title)).getText().toString());
        // The loading overlay has to be gone once the favourites list has arrived.
        assertEquals(View.GONE, favs.findViewById(R.id.gif_layout).getVisibility());
        assertEquals("كامري", name(favs, 0));
        assertEquals(R.drawable.lovered, heartImage(favs, 1));
        // each model keeps its own group: the Gulf model's variants carry type 2
        CarModelActivity.ListModelsAdapter adapter = (CarModelActivity.ListModelsAdapter) ((ListView) favs.findViewById(R.id.listview)).getAdapter();
        assertEquals("2", adapter.mCarList.get(1).getTypeBrand());

        // Removing the first row, model 12, makes the screen reload, and the list drops to one
        // row.
        tapHeart(favs, 0);
        rows(favs, 1);
        assertEquals("51", favourites(user.getString("id")));
        assertEquals("باترول", name(favs, 0));

        // offline, the retry dialog asks for the favourites again once the network is back
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is cleared only while the activity is set up, so it finds no connection and
        // shows the retry dialog. The network is restored before the retry is clicked.
        shadowOf(cm).setActiveNetworkInfo(null);
        CarModelActivity offline = Robolectric.buildActivity(CarModelActivity.class, favs.getIntent()).setup().get();
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("باترول", name(rows(offline, 1), 0));
    }

    @Test
    public void guestsGetTheLoginDialog() throws Exception {
        // No user is registered here, so the heart tap happens as a guest.
        CarModelActivity models = firstBrand();
        heart(models, 0).performClick();
        assertEquals(models.getString(R.string.M_add_like), message(dialog()));
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        next(models, LoginBaseActivity.class);
        // The guest's tap stored nothing, so the heart stays grey.
        assertEquals(R.drawable.lovegrey, heartImage(models, 0));

        // the drawer's favourites row offers the login as well
        home.findViewById(R.id.item_love).performClick();
        assertEquals(home.getString(R.string.M_show_like), message(dialog()));
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        next(home, LoginBaseActivity.class);
    }
}
