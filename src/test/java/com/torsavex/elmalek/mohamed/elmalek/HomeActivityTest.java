/*
 * HomeActivity start-up tests against the stub server. The first checks the toolbar and menu
 * wiring, opens the drawer through the toolbar's button and checks the brand grid. The second
 * re-creates home as a rotation would and checks that the agent fragment's grid and the ad pager
 * fill again. The third destroys home and checks that its ad slider stops and that a timed-out
 * agent request fails nothing. Data arrives asynchronously, so each check waits through
 * TestSupport.waitFor before asserting.
 */
package com.torsavex.elmalek.mohamed.elmalek;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.torsavex.elmalek.mohamed.elmalek.Fragment.WakeelFragment;

import server.StubServer;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher with its drawer, toolbar menu and loading overlay, filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsWithDrawerToolbarAndBrandsFromServer() throws Exception {
        TestSupport.startServer();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // The title view must sit directly inside the toolbar, not in some other layout.
        assertSame(toolbar, home.findViewById(R.id.toolbar_title).getParent());
        assertNotNull(home.getSupportActionBar());
        Menu menu = toolbar.getMenu();
        assertNotNull(menu.findItem(R.id.menu_search));
        assertNotNull(menu.findItem(R.id.testAction));
        final DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        final View panel = home.findViewById(R.id.right_drawer);
        assertFalse(drawer.isDrawerOpen(panel));
        // Clicks every ImageButton child of the toolbar, which is how the drawer toggle is reached
        // here.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the loading overlay goes when the brands arrive
                return home.findViewById(R.id.gif_layout).getVisibility() != View.VISIBLE;
            }
        });
        // Opening the drawer is animated, so the wait keeps stepping the scroll until the panel
        // counts as open.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                drawer.computeScroll(); // what drawing does on each frame: moves the panel
                return drawer.isDrawerOpen(panel);
            }
        });

        GridView grid = (GridView) home.findViewById(R.id.gridview);
        // The stub server sends five brands, and the first cell shows تويوتا.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("تويوتا", ((TextView) grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.model_name)).getText().toString());
    }

    /** Home with its brand grid and ad pages shown. */
    private static ActivityController<HomeActivity> homeWithAds() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Returns only once the grid has its five brands and the pager has at least one page, so a
        // recreate starts from a filled home.
        TestSupport.waitRows((AdapterView<?>) controller.get().findViewById(R.id.gridview), 5);
        ViewPager ads = (ViewPager) controller.get().findViewById(R.id.pager);
        TestSupport.waitFor(() -> ads.getChildCount() > 0);
        return controller;
    }

    @Test
    public void recreatedHomeShowsTheAgentGridAndAdsAgain() throws Exception {
        TestSupport.startServer();
        ActivityController<HomeActivity> controller = homeWithAds();
        // a rotation: the system re-creates the fragments through their empty constructors
        controller.recreate();
        HomeActivity home = controller.get();
        // Only WakeelFragment instances are checked, each for three grid rows; the fragment must
        // have a view by this point.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof WakeelFragment) {
                TestSupport.waitRows((AdapterView<?>) f.getView().findViewById(R.id.gridview), 3);
            }
        }
        ViewPager ads = (ViewPager) home.findViewById(R.id.pager);
        TestSupport.waitFor(() -> ads.getChildCount() > 0);
        // Tapping the first ad starts an activity whose LINK extra points at the stub server's
        // pages path.
        ads.getChildAt(0).findViewById(R.id.image_car).performClick();
        assertTrue(TestSupport.next(home).getStringExtra("LINK").startsWith("http://127.0.0.1:8089/pages/"));
    }

    @Test
    public void leftHomeNeitherSlidesItsAdsNorFailsWhenTheAgentGridTimesOut() throws Exception {
        TestSupport.startServer();
        // Marks /brands as broken in the stub server; the finally block removes the entry so later
        // tests get the normal answer.
        StubServer.broken.put("/brands", "");
        try {
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
            ViewPager ads = (ViewPager) controller.get().findViewById(R.id.pager);
            TestSupport.waitFor(() -> ads.getChildCount() > 0);
            // Takes home through pause, stop and destroy, then idles the main looper to run
            // anything queued by the teardown.
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            // Records the page before waiting, so any later slide would change it.
            int page = ads.getCurrentItem();
            Thread.sleep(4500); // past the slider's next turn
            shadowOf(Looper.getMainLooper()).idle();
            // An unchanged page shows the slider did not turn after home was destroyed.
            assertEquals(page, ads.getCurrentItem());
            Thread.sleep(6000); // past the agent grid's 10-second timeout: no dialog on a gone screen
            // Runs whatever the timeout queued; the test passes only if nothing throws, for
            // example from showing a dialog on the gone screen.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            StubServer.broken.remove("/brands");
        }
    }
}
