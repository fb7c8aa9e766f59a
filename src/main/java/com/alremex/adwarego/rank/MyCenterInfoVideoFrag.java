/*
 * Shows one type of the signed-in user's videos in a two-column grid and loads them page by page.
 * newInstance stores the type, the view is inflated once and reused, and initView wires the
 * adapter and listeners before the first request for page 0. Each time scrolling stops, the page
 * counter rises and another request is sent. Its callback clears the shared list on page 0 and
 * appends otherwise, then refreshes the adapter.
 */
package com.alremex.adwarego.rank;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.adapter.MarginDecoration;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.rank.adapter.OtherVideoListAdapter;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.video.PlayActivity;

import java.util.ArrayList;

public class MyCenterInfoVideoFrag extends Fragment {
    /**
     * Inflated once and kept across view recreation, so the fragment returns the same tree each
     * time.
     */
    View view;
    private RecyclerView recyclerView;
    /**
     * Shared by the adapter and the click handler; a clicked position indexes straight into it.
     */
    private ArrayList<MineVideoInfo> list = new ArrayList<>();
    private OtherVideoListAdapter adapter;
    /**
     * Zero-based page index sent with each request; page 0 also means the results replace the list
     * rather than being appended to it.
     */
    private int page = 0;
    private final int size = 100;
    /**
     * 0 or 1, as passed to newInstance by the activity.
     */
    private int type;
    String userId;

    public static MyCenterInfoVideoFrag newInstance(int selectType) {
        MyCenterInfoVideoFrag f = new MyCenterInfoVideoFrag();
        Bundle args = new Bundle();
        args.putInt("type", selectType);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_recycle_list,
                    container, false);
        } else {
            // A reused view may still be attached to its former container, and a view can have
            // only one parent, so it is detached first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A reused view already has its decoration, scroll listener and list.
        if (recyclerView == null) {
            initView(view);
        }
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        loadRefresh();
        type = getArguments().getInt("type");
        userId = LoginUtil.getUserId(getContext());
        // Without a user id no first request is sent; later scroll stops still raise page, but
        // getMyVideoList skips an empty id.
        if (!TextUtils.isEmpty(userId)) {
            page = 0;
            getMyVideoList(userId, type);
        }
    }


    private void loadRefresh() {
        adapter = new OtherVideoListAdapter(list);
        recyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayActivity.start(getActivity(), list.get(position));
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires on every stop, so each idle state asks for the next page: after the first
                // load, one stop requests page 1 and its items are appended.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    page++;
                    getMyVideoList(userId, type);
                }
            }
        });
    }


    private void getMyVideoList(String userId, int type) {
        if (!TextUtils.isEmpty(userId)) {
            String jsonDatas = Common.CreateJsonData(
                    new String[]{"type", type + ""},
                    new String[]{"page", page + ""},
                    new String[]{"size", size + ""},
                    new String[]{"userId", userId});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getMyVideoList, jsonDatas, new OnHttpLinstener() {
                @Override
                public void onSuccess(int code, String json) {
                    MainJson mainnJson = Common.fromJson(json, MainJson.class);
                    // Clearing only on page 0 makes a first load replace the list rather than
                    // duplicate it; later pages append.
                    if (page == 0)
                        list.clear();

                    // Missing data still triggers a refresh, so a cleared list shows as empty.
                    if (mainnJson == null || mainnJson.data == null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        list.addAll(mainnJson.data);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFail(int code, String json) {
                    T.showShort(getContext(), json);
                }
            }));
        }
    }

    /**
     * Shape the response is parsed into; only its data array is read.
     */
    class MainJson {
        ArrayList<MineVideoInfo> data;
    }


}
