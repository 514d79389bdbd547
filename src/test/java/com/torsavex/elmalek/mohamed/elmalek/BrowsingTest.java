/*
 * Robolectric tests that drive the browsing screens through their own views: the home grid and its
 * ads pager, the agent and Gulf brand tabs, a brand's model list, the car sheet and the drawer's
 * web pages. Each test starts the server in server() first, then reaches each screen by real
 * clicks. The static helpers build on each other: brand uses cell to open a models screen from
 * home, and corollaSheet continues from brand into the sheet. Lists fill from asynchronous
 * answers, so every check that needs content first polls with TestSupport.waitFor or waitRows.
 * StaticData fields are static, so values set by a click stay readable in later assertions.
 */
package com.torsavex.elmalek.mohamed.elmalek;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.torsavex.elmalek.mohamed.elmalek.Fragment.KaleegyFragment;
import com.torsavex.elmalek.mohamed.elmalek.Fragment.WakeelFragment;
import com.torsavex.elmalek.mohamed.elmalek.Models.StaticData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.app;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.dialog;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.home;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.message;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.next;
import static com.torsavex.elmalek.mohamed.elmalek.TestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, the agent and Gulf grids, a brand's models, the car sheet and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    /**
     * Runs before every test, so the grids, lists and sheets opened below have a server to load
     * from.
     */
    @Before
    public void server() {
        TestSupport.startServer();
    }

    /** The grid's brand cell that shows the name. */
    static View cell(AdapterView<?> grid, String name) {
        // Scans only the grid's current child views, so the cell must already be laid out; that is
        // why agentAndGulfGridsOpenTheirBrands calls waitRows before cell. Matching is exact
        // equality against the strings from TestSupport.texts, so a name with a trailing space
        // selects a different cell from the same name without it.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (TestSupport.texts(grid.getChildAt(i)).contains(name)) {
                // Returns the model_layer view inside the matched cell rather than the cell
                // itself, because that inner view is the one the tests click.
                return grid.getChildAt(i).findViewById(R.id.model_layer);
            }
        }
        // Fails with the missing name instead of returning null, so an absent brand shows as a
        // clear assertion rather than a NullPointerException at the click.
        throw new AssertionError("no cell " + name);
    }

    /** Home, a tap on a brand of the home grid, and its models screen with n models. */
    static CarModelActivity brand(String name, int n) throws Exception {
        HomeActivity home = home();
        cell((AdapterView<?>) home.findViewById(R.id.gridview), name).performClick();
        CarModelActivity models = next(home, CarModelActivity.class);
        if (n == 0) {
            TestSupport.waitFor(visible(models.findViewById(R.id.empty_model_layout)));
        } else {
            waitRows((AdapterView<?>) models.findViewById(R.id.listview), n);
        }
        return models;
    }

    /**
     * Wraps a visibility check in a Callable so waitFor can poll it; the view's visibility is read
     * again on every call, so later changes are seen.
     */
    static Callable<Boolean> visible(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    /** The car sheet of the Toyota Corolla's first variant, opened from home. */
    static CarFullViewActivity corollaSheet() throws Exception {
        // Opens the first model row's variants with its show-types button, waits for three
        // variants, then clicks the first variant's name to start the sheet.
        CarModelActivity models = brand("تويوتا", 2);
        View row = ((ViewGroup) models.findViewById(R.id.listview)).getChildAt(0);
        row.findViewById(R.id.btn_show_Types).performClick();
        AdapterView<?> types = (AdapterView<?>) row.findViewById(R.id.list_car_types);
        waitRows(types, 3);
        types.getChildAt(0).findViewById(R.id.txt_name_types).performClick();
        final CarFullViewActivity sheet = next(models, CarFullViewActivity.class);
        // The sheet counts as ready only once the loading gif is no longer visible and the data
        // pager holds two child pages; reading earlier would find an unfilled pager.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sheet.findViewById(R.id.gif_layout).getVisibility() != View.VISIBLE
                        && ((ViewPager) sheet.findViewById(R.id.pager_data)).getChildCount() == 2;
            }
        });
        return sheet;
    }

    @Test
    public void homeShowsBrandsWithGulfLabelAndAds() throws Exception {
        HomeActivity home = home();
        // Confirms that StaticData.phoneInch has been set to a positive value by the time home is
        // shown.
        assertTrue(StaticData.phoneInch > 0);
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        // The name with a trailing space is the Gulf cell, whose label is VISIBLE. The same name
        // without the space is the agent cell, whose label is GONE.
        View gulf = cell(grid, "تويوتا ");
        assertEquals(View.VISIBLE, gulf.findViewById(R.id.text_kalegy).getVisibility());
        View agent = cell(grid, "تويوتا");
        assertEquals(View.GONE, agent.findViewById(R.id.text_kalegy).getVisibility());
        // the picture is asked for at a size from phoneInch; a refused size leaves no background
        assertNotNull(agent.findViewById(R.id.model_image).getBackground());
        // The ads pager's adapter reports two pages.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void homeOfflineShowsRetryDialog() {
        // Clearing the active network through the Robolectric shadow makes the app see no
        // connection. The activity is then built directly with setup(), so the dialog can be
        // checked right after creation.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(dialog().isShowing());
        assertEquals(home.getString(R.string.M_text_internet), message(dialog()));
    }

    @Test
    public void agentAndGulfGridsOpenTheirBrands() throws Exception {
        HomeActivity home = home();
        ViewPager pager = (ViewPager) home.findViewById(R.id.brand_pager);
        // The brand pager opens on index 1, which is the second of the two tab titles asserted
        // below.
        assertEquals(1, pager.getCurrentItem());
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) home.findViewById(R.id.brand_tabs);
        // The strip's first child is the layout holding the tab views, so its texts are the tab
        // titles in order.
        LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
        assertEquals(Arrays.asList("خليجي", "الوكيل"), TestSupport.texts(tabs));
        GridView agent = null, gulf = null;
        // Both fragments use the same gridview id, so each grid is found through its fragment's
        // class in the support fragment manager rather than by an id lookup on home.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof WakeelFragment) {
                agent = (GridView) f.getView().findViewById(R.id.gridview);
            } else if (f instanceof KaleegyFragment) {
                gulf = (GridView) f.getView().findViewById(R.id.gridview);
            }
        }
        // Three agent cells and two Gulf cells must be laid out before cell() can find them.
        waitRows(agent, 3);
        waitRows(gulf, 2);
        cell(gulf, "نيسان ").performClick();
        // The Gulf click is checked only through the intent it started, without creating the
        // activity. That intent carries brand ID 5 and sets StaticData.BrandType to 2, while the
        // agent click below sets it to 1.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CarModelActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", intent.getStringExtra("ID"));
        assertEquals("2", StaticData.BrandType);
        cell(agent, "هيونداي").performClick();
        // This time next() really creates the models activity, and its list must reach two rows,
        // one of which contains the asserted model name.
        CarModelActivity models = next(home, CarModelActivity.class);
        assertEquals("1", StaticData.BrandType);
        waitRows((AdapterView<?>) models.findViewById(R.id.listview), 2);
        assertTrue(TestSupport.texts(models.findViewById(R.id.listview)).contains("توسان"));
    }

    @Test
    public void brandModelsShowVariantsAndOpenTheSheet() throws Exception {
        CarModelActivity models = brand("تويوتا", 2);
        assertEquals("تويوتا", ((TextView) models.findViewById(R.id.toolbar_title)).getText().toString());
        View row = ((ViewGroup) models.findViewById(R.id.listview)).getChildAt(0);
        List<String> texts = TestSupport.texts(row);
        assertTrue(texts.contains("كورولا"));
        // The first row shows the model name and its price.
        assertTrue(texts.contains("420000"));
        View types = row.findViewById(R.id.list_car_types);
        // The variants list starts GONE, and each click on the show-types button toggles it open
        // or closed.
        assertEquals(View.GONE, types.getVisibility());
        row.findViewById(R.id.btn_show_Types).performClick();
        assertEquals(View.VISIBLE, types.getVisibility());
        row.findViewById(R.id.btn_show_Types).performClick();
        assertEquals(View.GONE, types.getVisibility());
        // After the two toggles, a click on the row's car layer comes before waiting for three
        // variant rows. The third variant's name is then clicked.
        row.findViewById(R.id.car_layer).performClick();
        waitRows((AdapterView<?>) types, 3);
        ((ViewGroup) types).getChildAt(2).findViewById(R.id.txt_name_types).performClick();
        Intent sheet = shadowOf(models).getNextStartedActivity();
        assertEquals(CarFullViewActivity.class.getName(), sheet.getComponent().getClassName());
        // The third variant maps to car ID 113.
        assertEquals("113", sheet.getStringExtra("CAR_ID"));

        // A brand with no models: brand(name, 0) waits for the empty layout, and the list adapter
        // holds zero items.
        CarModelActivity empty = brand("شيفروليه", 0);
        assertEquals(0, ((AdapterView<?>) empty.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void carSheetShowsImagesTabsAndGoesToInstallment() throws Exception {
        CarFullViewActivity sheet = corollaSheet();
        // The counter reads position over total, here the first of two images.
        assertEquals("1/2", ((TextView) sheet.findViewById(R.id.txt_full_view_image_count)).getText().toString());
        ViewPager data = (ViewPager) sheet.findViewById(R.id.pager_data);
        // The data pager opens on its last page, index 2 of the three tabs listed next.
        assertEquals(2, data.getCurrentItem());
        LinearLayout tabs = (LinearLayout) ((ViewGroup) sheet.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(Arrays.asList("السعر", "المواصفات", "نظرة عامة"), TestSupport.texts(tabs));
        // Joins the texts of every page the pager has created into one string, and uses it as the
        // assertion message, so a failure prints what was actually shown.
        String shown = TestSupport.texts(data).toString();
        // info: the other rows and the all_access text; overview: its rows
        assertTrue(shown, shown.contains("الوسائد الهوائية, 2") && shown.contains("ضمان 3 سنوات"));
        assertTrue(shown, shown.contains("المحرك, 1600 سي سي") && shown.contains("القوة, 122 حصان"));

        sheet.findViewById(R.id.go_to_inst).performClick();
        Intent inst = shadowOf(sheet).getNextStartedActivity();
        assertEquals(InstallmentActivity2.class.getName(), inst.getComponent().getClassName());
        // The installment intent carries the sheet's car ID 111, its price 420000, the full
        // variant name and TYPE_BRAND 1.
        assertEquals("111", inst.getStringExtra("CAR_ID"));
        assertEquals("420000", inst.getStringExtra("CAR_PRICE"));
        assertEquals("كورولا 1.6 ستاندرد", inst.getStringExtra("CAR_NAME"));
        assertEquals("1", inst.getStringExtra("TYPE_BRAND"));
    }

    @Test
    public void carSheetKeepsItsPagesWhenRecreatedAndWaitsForItsData() throws Exception {
        // Starts the sheet straight from an intent for car 111, skipping home and the model lists.
        Intent intent = new Intent(app(), CarFullViewActivity.class).putExtra("CAR_ID", "111").putExtra("CAR_NAME", "كورولا");
        ActivityController<CarFullViewActivity> controller = Robolectric.buildActivity(CarFullViewActivity.class, intent).setup();
        // The pager has no adapter right after setup, so the test polls for one before switching
        // to page 0.
        TestSupport.waitFor(() -> ((ViewPager) controller.get().findViewById(R.id.pager_data)).getAdapter() != null);
        ((ViewPager) controller.get().findViewById(R.id.pager_data)).setCurrentItem(0, false);
        // a rotation: the pages are re-created by the system, without their constructors' data
        controller.recreate();
        // recreate() replaces the activity and all its views, so the pager must be looked up again
        // through controller.get(); the old reference belongs to the destroyed screen.
        final ViewPager data = (ViewPager) controller.get().findViewById(R.id.pager_data);
        TestSupport.waitFor(() -> data.getAdapter() != null);
        data.setCurrentItem(0, false);
        // Page 0 must come to show the price text, proving the re-created page was filled.
        TestSupport.waitFor(() -> TestSupport.texts(data).contains("420000 جنية مصرى"));

        // a car the server doesn't know: the installment button waits for the car's data
        intent.putExtra("CAR_ID", "999");
        // The same intent object is reused with its CAR_ID changed to 999; the button click must
        // start no activity while that car has no data.
        CarFullViewActivity unknown = Robolectric.buildActivity(CarFullViewActivity.class, intent).setup().get();
        unknown.findViewById(R.id.go_to_inst).performClick();
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void drawerRowsAndAnAdLoadTheirPages() throws Exception {
        HomeActivity home = home();
        // rows and pages are parallel arrays: the drawer row at each index must open WebActivity
        // loading the URL held in the string resource at the same index.
        int[] rows = {R.id.item_rss, R.id.item_fix, R.id.item_offers};
        int[] pages = {R.string.RSS, R.string.FIX, R.string.OFFERS};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            WebActivity web = next(home, WebActivity.class);
            assertEquals(home.getString(pages[i]), shadowOf(web.webView).getLastLoadedUrl());
        }
        ViewPager ads = (ViewPager) home.findViewById(R.id.pager);
        // The first ad page's image also opens WebActivity, this time on a fixed offers page.
        ads.getChildAt(0).findViewById(R.id.image_car).performClick();
        WebActivity web = next(home, WebActivity.class);
        assertEquals("http://127.0.0.1:8089/pages/offers.html", shadowOf(web.webView).getLastLoadedUrl());
    }
}
