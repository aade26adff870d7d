/*
 * Builds the launcher screen: a ViewPager whose anonymous FragmentPagerAdapter creates one
 * fragment per position, a TabLayout bound to that pager, and a single options menu entry. The
 * pager asks getCount for the page total and getPageTitle for each label, and setupWithViewPager
 * reads those labels to build the tabs. For that reason TITLES and the switch in getItem must stay
 * in the same order.
 */
package com.raltavo.talbr.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.raltavo.talbr.tracker.Fragments.DietFragment;
import com.raltavo.talbr.tracker.Fragments.MeasurementFragment;
import com.raltavo.talbr.tracker.Fragments.WeightFragment;
import com.raltavo.talbr.tracker.Fragments.WorkoutFragment;

/**
 * Launcher screen: the eight screens as tabs over a ViewPager, and a menu item for the settings.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Entry i labels the page that case i of getItem builds, and the array length is the page
     * count.
     */
    private static final String[] TITLES = {"Weight", "Measures", "Macros", "PRs", "Stats", "Graph", "Photos", "Alarms"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new WeightFragment();
                    case 1:
                        return new MeasurementFragment();
                    case 2:
                        return new DietFragment();
                    case 3:
                        return new WorkoutFragment();
                    case 4:
                        // Each of these classes is returned where a support Fragment is expected,
                        // so each must extend it.
                        return new StatsActivity();
                    case 5:
                        return new MeasurementGraph();
                    case 6:
                        return new PhotoPreview();
                    // Every position past 6 gets the alarms page, and with eight titles that is
                    // only position 7. A title added without a new case would show another alarms
                    // page.
                    default:
                        return new AlarmActivity2();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Settings");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs for whatever item is selected, since the menu holds only the one entry added in
        // onCreateOptionsMenu.
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }
}
