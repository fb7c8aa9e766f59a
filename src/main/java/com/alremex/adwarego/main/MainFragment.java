package com.alremex.adwarego.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alremex.adwarego.R;
import com.alremex.adwarego.main.doing.DoingFragment;
import com.alremex.adwarego.main.doing.FinishFragment;
import com.alremex.adwarego.main.doing.HopeFragment;
import com.flyco.tablayout.SlidingTabLayout;

/**
 * Activities by stage: a pager with the tabs 进行中 / 期待中 / 已结束 (types 0 / 1 / 2), hosted by
 * ActNewActivity.
 */
public class MainFragment extends Fragment {
    private static final String[] TITLES = {"进行中", "期待中", "已结束"};

    /**
     * A new instance each time: ActNewActivity reuses the one restored under its tag itself.
     */
    public static Fragment createFragment() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_act, container, false);
        SlidingTabLayout sliding_tabs = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        ViewPager view_pager = (ViewPager) view.findViewById(R.id.view_pager);
        // The pages are children of this fragment, so they live and die with it.
        view_pager.setAdapter(new StagePagerAdapter(getChildFragmentManager()));
        // All three pages stay alive, so a tab switch does not reload its list.
        view_pager.setOffscreenPageLimit(TITLES.length - 1);
        sliding_tabs.setViewPager(view_pager);
        return view;
    }

    /**
     * Position = activity type: 0 ongoing, 1 upcoming, 2 finished.
     */
    private static class StagePagerAdapter extends FragmentPagerAdapter {

        StagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return DoingFragment.newInstance();
                case 1:
                    return HopeFragment.newInstance();
                default:
                    return FinishFragment.newInstance();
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
    }
}
