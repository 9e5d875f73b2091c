/*
 * Hosts a swipeable set of lock-screen background previews, one page per drawable in
 * backgroundDrawables, with tab titles from the bg_name string array. onActivityCreated loads the
 * titles, sets a ThemePagerAdapter on the ViewPager and only then links the SlidingTabLayout to
 * it. Each page is a ThemeBackgroundFragment created for the drawable at that position.
 */
package com.zendaria.noman.vdl.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendaria.noman.vdl.ui.SlidingTabLayout;
import com.zrdev.vidlocker.R;

public class ThemePagerFragment extends Fragment  {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    private String[] themeNames;
    /**
     * Page order and count come from this array. bg_name needs at least as many entries, in the
     * same order, because titles are looked up by the same index.
     */
    private static final int[] backgroundDrawables = {R.drawable.layout_gradient_blue_dark,R.drawable.layout_gradient_brown_dark, R.drawable.layout_gradient_default, R.drawable.layout_gradient_indigo_dark, R.drawable.layout_gradient_orange, R.drawable.layout_gradient_orange_burst
            , R.drawable.layout_gradient_purple_burst, R.drawable.layout_gradient_radial, R.drawable.layout_gradient_red_brust, R.drawable.layout_gradient_red_light, R.drawable.layout_gradient_teal_dark, R.drawable.layout_gradient_yellow_burst,R.drawable.layout_gradient_yellow_dark};
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded before the adapter is set, because tab titles are read from it when the tabs are
        // built.
        themeNames = getResources().getStringArray(R.array.bg_name);
        viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        viewPager.setAdapter(new ThemePagerAdapter(getActivity().getSupportFragmentManager()));

        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.
        tabLayout = (SlidingTabLayout) getView().findViewById(R.id.sliding_tabs);
        tabLayout.setSelectedIndicatorColors(Color.LTGRAY);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lock_theme_sliding, container, false);
    }

    class ThemePagerAdapter extends FragmentPagerAdapter{


        public ThemePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Page fragment for the given position
        @Override
        public Fragment getItem(int position) {
            // Builds a new preview page for the drawable at this position.
            return ThemeBackgroundFragment.newInstance(backgroundDrawables[position]);
        }

        // Page count
        @Override
        public int getCount() {
            // The page count is the number of drawables, 13, not the length of themeNames.
            return backgroundDrawables.length;
        }

        // Page title
        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes themeNames by page position, so a bg_name array shorter than 13 entries
            // would throw for the last pages.
            return themeNames[position];
        }
    }
}
