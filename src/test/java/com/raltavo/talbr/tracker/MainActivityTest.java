/*
 * Opens MainActivity over one weight row and one measurement row. It visits each of the eight tabs
 * to check the title and that the page fragment has a view, revisits three data tabs after the
 * pager dropped them, and checks the settings action.
 */
package com.raltavo.talbr.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsEightTabsAndOpensSettings() {
        Screens.insert("weight", "Date", "01/01/2026", "DateToSort", 1000, "Weigth", "84");
        Screens.insert("Measurements", "DateToSort", 1000, "frontImg", "file:///a.jpg,", "sideImg", "Front,file:///a.jpg,");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        String[] titles = {"Weight", "Measures", "Macros", "PRs", "Stats", "Graph", "Photos", "Alarms"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
            pager.setCurrentItem(i);
            shadowOf(activity.getMainLooper()).idle();
            // FragmentPagerAdapter tags each page fragment as android:switcher:<pager
            // id>:<position>, which is how the fragment for tab i is found.
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i).getView());
        }
        // back on Weight the pager drops them; each is built again with its spinner's saved selection
        Screens.tab(activity, 0);
        View stats = Screens.tab(activity, 4).getView();
        // The stats page shows the value of the only weight row as the last record.
        assertEquals("84", Screens.text(stats, R.id.weight_last_record));
        Screens.tab(activity, 0);
        View graph = Screens.tab(activity, 5).getView();
        // The single weight row gives one chart point, and the single photo gives one grid cell.
        assertEquals(1, ((LineChartView) graph.findViewById(R.id.chart)).getLineChartData().getLines().get(0).getValues().size());
        Screens.tab(activity, 0);
        View photos = Screens.tab(activity, 6).getView();
        assertEquals(1, ((RecyclerView) photos.findViewById(R.id.recycleListView)).getAdapter().getItemCount());

        // A bare RoboMenuItem is enough, since any selected item starts SettingsActivity.
        activity.onOptionsItemSelected(new RoboMenuItem());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }
}
