/*
 * Follows the same flow as the good-video fragment, but against the activity's full video list. It
 * shows a two-column grid over the fragment's own list, filled by one getActivityVideoList request
 * for page 0 of size 100 when the view is created, and taps open PlayActivity. The page value is
 * passed into the request and captured by the callback, which clears the list only for page 0, so
 * a later page would be appended.
 */
package com.alremex.adwarego.main.reward;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.video.PlayActivity;

import java.util.ArrayList;

public class RewardFinishedInfoListFragment extends Fragment {

    private RewardFinishedRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private ArrayList<MineVideoInfo> list = new ArrayList<MineVideoInfo>();
    private String activityId = null;

    public static RewardFinishedInfoListFragment newInstance(String activityId) {
        RewardFinishedInfoListFragment f = new RewardFinishedInfoListFragment();

        Bundle args = new Bundle();
        args.putString("activityId", activityId);
        f.setArguments(args);

        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rewardinfo_list, container, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        loadRefresh();
        activityId = getArguments().getString("activityId");
        // page is reset on every view creation, so recreating the view reloads from the first page
        // and the callback clears the old items.
        page = 0;
        getActivityVideoList(activityId, page, size);
    }

    private void loadRefresh() {
        adapter = new RewardFinishedRecyclerAdapter(list);
        recyclerView.addItemDecoration(new RewardFinishedMarginDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayActivity.start(getActivity(), list.get(position));
            }
        });
    }

    private int page = 0;
    /**
     * size is final, so each request asks for at most 100 items.
     */
    private final int size = 100;

    /**
     * The parameters shadow the fields, and the final page is the value the callback checks, not
     * the field's value when the response arrives.
     */
    private void getActivityVideoList(String activityId, final int page, int size) {
        if (activityId != null) {
            String params = Common.CreateJsonData(
                    new String[]{"page", page + ""},
                    new String[]{"size", size + ""},
                    new String[]{"activityId", activityId});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getActivityVideoList, params, new OnHttpLinstener() {
                @Override
                public void onSuccess(int code, String result) {
                    MainJson mainJson = Common.fromJson(result, MainJson.class);
                    // Only a first-page response replaces the list, and others append to it. An
                    // empty or unparsable response on page 0 still clears it.
                    if (page == 0) {
                        list.clear();
                    }
                    if (mainJson != null && mainJson.data != null) {
                        list.addAll(mainJson.data);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFail(int code, String result) {
                    // Failures only show the server message and leave the list unchanged.
                    T.showShort(getActivity(), result);
                }
            }));
        }
    }

    /**
     * Response shape, with data holding the videos.
     */
    class MainJson {
        ArrayList<MineVideoInfo> data;
    }
}
