/*
 * Supplies the four pages of a ViewPager: stroke, time, date and background, in that order. The
 * fragments are created once in the constructor, and getItem hands back the same instances every
 * time. getPageTitle builds upper-cased titles from string resources. getCount, getItem and
 * getPageTitle must agree on positions 0 to 3.
 */
package kr.co.lorberix.battery;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import java.util.Locale;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "SectionsPagerAdapter";
    private StrokeFragment strokeFragment;
    private TimeFragment timeFragment;
    private DateFragment dateFragment;
    private BackgroundFragment backgroundFragment;

    private Context mContext;

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
        strokeFragment = new StrokeFragment();
        timeFragment = new TimeFragment();
        dateFragment = new DateFragment();
        backgroundFragment = new BackgroundFragment();
    }

    /**
     * Only this constructor sets mContext, which getPageTitle needs to load its strings.
     */
    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;

        strokeFragment = new StrokeFragment();
        timeFragment = new TimeFragment();
        dateFragment = new DateFragment();
        backgroundFragment = new BackgroundFragment();


    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0..3 leave f null, and null is returned.
        Fragment f = null;
        Log.d(TAG, "getItem position: " + position);
        switch (position) {
            case 0:
                f = strokeFragment;
                break;
            case 1:
                f = timeFragment;
                break;
            case 2:
                f = dateFragment;
                break;
            case 3:
                f = backgroundFragment;
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem and getPageTitle, or the pager would ask for a
        // position with no fragment.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Upper-casing uses the device's default locale, so letters follow that locale's case
        // rules. An unknown position returns a null title.
        Locale l = Locale.getDefault();
        String title = null;
        switch (position) {
            case 0:
                title = mContext.getString(R.string.stroke).toUpperCase(l);
                break;
            case 1:
                title = mContext.getString(R.string.time).toUpperCase(l);
                break;
            case 2:
                title = mContext.getString(R.string.date).toUpperCase(l);
                break;
            case 3:
                title = mContext.getString(R.string.background).toUpperCase(l);
                break;
        }
        return title;
    }
}
