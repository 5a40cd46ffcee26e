/*
 * Shows the settings pages in a swipeable pager. The layout supplies the pager, and
 * SectionsPagerAdapter, given this activity and its fragment manager, supplies the pages.
 */
package kr.co.lorberix.battery;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;

/**
 * Settings screen opened from MainActivity: the STROKE, TIME, DATE and BACKGROUND pages of
 * SectionsPagerAdapter in a ViewPager, with a PagerTitleStrip showing their titles.
 */
public class AdvancedSettingsActivity extends FragmentActivity {

    private static final String TAG = "AdvancedSettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_advanced_settings);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Passes the support fragment manager, so every page has to be a support-library fragment.
        pager.setAdapter(new SectionsPagerAdapter(this, getSupportFragmentManager()));
    }
}
