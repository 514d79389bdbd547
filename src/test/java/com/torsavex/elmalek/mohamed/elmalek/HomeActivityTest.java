package com.torsavex.elmalek.mohamed.elmalek;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/** The start: the launcher with its drawer, toolbar menu and loading overlay, filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsWithDrawerToolbarAndBrandsFromServer() throws Exception {
        TestSupport.startServer();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        assertSame(toolbar, home.findViewById(R.id.toolbar_title).getParent());
        assertNotNull(home.getSupportActionBar());
        Menu menu = toolbar.getMenu();
        assertNotNull(menu.findItem(R.id.menu_search));
        assertNotNull(menu.findItem(R.id.testAction));
        final DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        final View panel = home.findViewById(R.id.right_drawer);
        assertFalse(drawer.isDrawerOpen(panel));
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
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                drawer.computeScroll(); // what drawing does on each frame: moves the panel
                return drawer.isDrawerOpen(panel);
            }
        });

        GridView grid = (GridView) home.findViewById(R.id.gridview);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("تويوتا", ((TextView) grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.model_name)).getText().toString());
    }
}
