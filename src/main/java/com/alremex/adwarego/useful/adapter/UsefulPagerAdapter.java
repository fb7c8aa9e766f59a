package com.alremex.adwarego.useful.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alremex.adwarego.entity.CategoryInfo;
import com.alremex.adwarego.useful.UsefulVideoFragment;

import java.util.ArrayList;

/**
 * The category pages of UsefulFragment: one UsefulVideoFragment per category, titled with the
 * category name for the tab strip. Empty until update.
 */
public class UsefulPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<CategoryInfo> list = new ArrayList<>();

    public UsefulPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** Replaces the categories (the given list is copied) and rebuilds the pages. */
    public void update(ArrayList<CategoryInfo> categories) {
        list.clear();
        list.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return UsefulVideoFragment.newInstance(list.get(position));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position).cName;
    }

    /** Pages shown before an update belong to the old categories, so they are all rebuilt. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
