/*
 * Shows the videos returned by the good-video endpoint for one activity in a two-column grid, and
 * starts PlayActivity for a tapped item. newInstance stores activityId in the arguments.
 * onCreateView builds the adapter over the fragment's own list, then sends one request for page 0
 * with size 100. Each successful response replaces the whole list and notifies the adapter.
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

public class RewardFinishedInfoGoodFragment extends Fragment {

    private RewardFinishedGoodRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter, which reads it by reference; its contents are replaced but the
     * field is never reassigned.
     */
    private ArrayList<MineVideoInfo> list = new ArrayList<MineVideoInfo>();
    private String activityId = null;

    public static RewardFinishedInfoGoodFragment newInstance(String activityId) {
        RewardFinishedInfoGoodFragment f = new RewardFinishedInfoGoodFragment();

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
        // The adapter is set up before the request, so the response always has an adapter to
        // notify.
        activityId = getArguments().getString("activityId");
        getActivityGoodVideoList(activityId);
    }

    private void loadRefresh() {
        adapter = new RewardFinishedGoodRecyclerAdapter(list);
        recyclerView.addItemDecoration(new RewardFinishedMarginDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The holder's position matches the index in list, since the adapter binds
                // list.get(position).
                PlayActivity.start(getActivity(), list.get(position));
            }
        });
    }

    /**
     * Both values are fixed at 0 and 100, so only the first 100 items are ever requested.
     */
    int page = 0;
    int size = 100;

    private void getActivityGoodVideoList(String activityId) {
        // A null activityId sends nothing and leaves the grid empty.
        if (activityId != null) {
            String params = Common.CreateJsonData(
                    new String[]{"activityId", activityId},
                    new String[]{"page", page + ""},
                    new String[]{"size", size + ""});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getActivityGoodVideoList, params, new OnHttpLinstener() {
                @Override
                public void onSuccess(int code, String result) {
                    MainJson mainJson = Common.fromJson(result, MainJson.class);
                    // The list is cleared before the response is checked, so an unparsable or
                    // empty body empties the grid, while onFail leaves the current items.
                    list.clear();
                    if (mainJson != null && mainJson.data != null) {
                        list.addAll(mainJson.data);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFail(int code, String result) {
                    T.showShort(getActivity(), result);
                }
            }));
        }
    }

    /**
     * Response shape: data holds the video list.
     */
    class MainJson {
        ArrayList<MineVideoInfo> data;
    }
}
