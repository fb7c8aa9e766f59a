/*
 * Shows video categories as swipeable tabs. The layout is inflated once, a sliding tab strip is
 * bound to a ViewPager whose pages come from an adapter on the child fragment manager, and the
 * category list is then requested on a worker pool. When the reply parses, a fixed first entry is
 * put ahead of the server categories, the adapter and tab strip are refreshed, and the pager
 * returns to page 0. The view, adapter and list are fields, so a retained instance can return the
 * same view on later onCreateView calls. Tapping the search area opens the search screen.
 */
package com.alremex.adwarego.useful;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.CategoryInfo;
import com.alremex.adwarego.hot.SearchVideoActivity;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.useful.adapter.UsefulPagerAdapter;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

public class UsefulFragment extends Fragment implements View.OnClickListener {
    View view;
    SlidingTabLayout sliding_tabs;
    ViewPager view_pager;
    UsefulPagerAdapter mHomeAdapter;


    /**
     * The same list object is cleared and refilled on each successful fetch and then handed to the
     * adapter.
     */
    ArrayList<CategoryInfo> list = new ArrayList<>();

    /**
     * Every call returns one shared instance, created when SingletonHolder is first loaded
     * (initialization-on-demand holder).
     */
    public static Fragment createFragment() {
        return SingletonHolder.instance;
    }


    private static class SingletonHolder {
        private static UsefulFragment instance = new UsefulFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, which is what lets
        // onCreateView hand back the existing view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per host activity and reused. On reuse it must be detached
        // from its old parent, because a view that still has a parent cannot be added to a new
        // container.
        if (view == null) {
            view = inflater.inflate(R.layout.useful_fragment, container, false);
            initView(view);
        } else {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }

        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.layout_search).setOnClickListener(this);
        sliding_tabs = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        view_pager = (ViewPager) view.findViewById(R.id.view_pager);

        initViewPager();
    }

    private void initViewPager() {
        mHomeAdapter = new UsefulPagerAdapter(getChildFragmentManager());
        view_pager.setAdapter(mHomeAdapter);
        sliding_tabs.setViewPager(view_pager);
        // The category request is sent only when initView runs, which is only when the view is
        // first built.
        getVideoCategoryList();
    }

    public void setCurrentItem(int page) {
        if (view_pager != null) {
            view_pager.setCurrentItem(page);
        }
    }


    public void getVideoCategoryList() {
        // The category request carries an empty parameter string.
        String params = "";
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getVideoCategoryList, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                L.e("result:" + result);
                CategoryJson categoryJson = Common.fromJson(result, CategoryJson.class);
                // If parsing fails or data is missing, the current tabs stay as they are and no
                // message is shown.
                if (categoryJson != null && categoryJson.data != null) {
                    list.clear();
                    // The tab at index 0 is a fixed entry with id "0". Three server categories
                    // therefore give four tabs.
                    list.add(new CategoryInfo("推荐", "0"));
                    list.addAll(categoryJson.data);
                    mHomeAdapter.update(list);
                    // The tab strip is notified after the adapter update so it rebuilds its titles
                    // from the new page set.
                    sliding_tabs.notifyDataSetChanged();
                    // The pager is sent back to the fixed first tab on every successful reload.
                    view_pager.setCurrentItem(0);
                }
            }

            @Override
            public void onFail(int code, String result) {
                T.showShort(getContext(), result);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        // Only the search area registers this fragment as its click listener.
        switch (v.getId()) {
            case R.id.layout_search:
                SearchVideoActivity.doSearch(getActivity());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next host activity inflates its own view, with a pager on the new child manager.
        view = null;

    }

    public class CategoryJson {
        ArrayList<CategoryInfo> data;

    }
}
