/*
 * Shows the user's video collection in a two-column grid with pull-down refresh, load-more and
 * removal of single rows. getVideoCollectionList posts page, size and user id and, in its
 * callback, replaces the rows on page 0 or appends them for later pages, marks the end of data and
 * sets isLoaded. The fragment keeps its inflated view across onCreateView calls, and each
 * onActivityCreated rebuilds the adapter and refresh setup on that view. While visible, it calls
 * the hosting MineCollectionActivity's setRight after loads and removals, according to whether any
 * rows remain; the host can also read isLoaded and getDataSize and switch the adapter's model.
 */
package com.alremex.adwarego.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.adapter.CollectionVideoAdapter;
import com.alremex.adwarego.adapter.MarginDecoration;
import com.alremex.adwarego.dialog.DialogMessageDouBtn;
import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.video.PlayActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.manager.RecyclerMode;
import space.sye.z.library.manager.RecyclerViewManager;
import space.sye.z.library.manager.RefreshRecyclerAdapterManager;

public class MineCollectionVideoNewFragment extends Fragment implements View.OnClickListener {
    private Handler handler;

    private RefreshRecyclerView recyclerView;

    private ArrayList<MineVideoInfo> list=new ArrayList<>();
    private int page =0;
    private final int size =20;
    /**
     * Display mode handed to the adapter through setModel.
     */
    int model=0;
    /**
     * Set true by the first successful load and never reset.
     */
    boolean isLoaded=false;
    private CollectionVideoAdapter adapter;
    private RefreshRecyclerAdapterManager recyclerViewManager;
    View view;
    private DialogMessageDouBtn deleteDialog;
    private int deletePosition;

    public MineCollectionVideoNewFragment() {
        // Required empty public constructor
    }

    public static MineCollectionVideoNewFragment newInstance() {
        MineCollectionVideoNewFragment fragment = new MineCollectionVideoNewFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and returned again on later calls, first detached
        // from its old parent, since a view can have only one parent.
        if(view==null) {
            view = inflater.inflate(R.layout.fragment_collection_new, container, false);
        }else{
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent!=null)
            parent.removeView(view);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every onActivityCreated, so a reused view gets a new adapter and new listeners
        // each time.
        initView(view);
    }

    private void initView(View view) {

        recyclerView = (RefreshRecyclerView) view.findViewById(R.id.recycler);
        loadRefresh(view);
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
        // Before loadRefresh has created the adapter, only the field is stored.
        if(adapter!=null){
            adapter.setModel(model);
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }
    public int getDataSize(){
        return list.size();
    }
    private void getVideoCollectionList(int page,int size){
        String  userId=LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if(!TextUtils.isEmpty(userId)) {
            // No keyword is sent; this list is unfiltered.
            String params= Common.CreateJsonData(new String[]{"page",""+page},new String[]{"size",""+size},new String[]{"userId",userId});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getVideoCollList, params, new OnHttpLinstener() {
                @Override
                public void onSuccess(int code, String result) {
                    // Set before parsing, so even an empty or unreadable response counts as
                    // loaded.
                    isLoaded=true;
                    recyclerView.refreshComplete();
                    MainJson mainJson = Common.fromJson(result,MainJson.class);
                    // page here is the parameter, so a page-0 answer clears the rows even if
                    // load-more has advanced the field since.
                    if (page == 0) {
                        list.clear();
                    }
                    if(mainJson!=null&&mainJson.data!=null) {
                        list.addAll(mainJson.data);
                        adapter.notifyDataSetChanged();
                        if(page==0&&list.size()==0){
                            recyclerView.onNoData();
                        }
                        // Fewer than 10 rows in a page marks the end: 6 rows call onNoData, 20
                        // rows call refreshComplete.
                        if(mainJson.data.size()<10){
                            recyclerView.onNoData();
                        }else{
                            recyclerView.refreshComplete();
                        }
                        // Only the visible fragment updates the host: setRight(true) when rows
                        // exist, setRight(false) when none. The host must be a
                        // MineCollectionActivity, or the cast fails.
                        if(getUserVisibleHint()){
                            if(list.size()==0){
                                ((MineCollectionActivity)getActivity()).setRight(false);
                            }else{
                                ((MineCollectionActivity)getActivity()).setRight(true);
                            }
                        }
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFail(int code, String result) {
                    recyclerView.onRefreshCompleted();
                    // Only a failed page above 0 steps the field back, so the next load-more
                    // retries that page; a failed page 0 leaves the field at 0.
                    if (page > 0) MineCollectionVideoNewFragment.this.page--;
                    T.showShort(MyApplication.getContext(),result);
                }

            }));
        }
    }
    class MainJson{
        ArrayList<MineVideoInfo> data;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    /**
     * Removes one row through an endpoint that takes a list of ids; the body is userId plus
     * videoIdList holding a single videoId object. position must index a current row, or list.get
     * throws before any request is sent.
     */
    public void delCVideo(int position) {
        final String  userId=LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if(TextUtils.isEmpty(userId))
            T.showShort(MyApplication.getContext(),"未登录");
        else{
            final String videoId = list.get(position).videoId;
            final MineVideoInfo row = list.get(position);
            String params= null;
            try {
                JSONObject object=new JSONObject();
                object.put("userId",userId);
                JSONArray videoIdList=new JSONArray();
                JSONObject videoObj=new JSONObject();
                videoObj.put("videoId",""+videoId);
                videoIdList.put(videoObj);
                object.put("videoIdList",videoIdList);
                params = object+"";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.delCVideo, params, new OnHttpLinstener() {
                @Override
                public void onSuccess(int code, String result) {
                    // The row was taken when the request was sent, so a list changed since, such
                    // as by a refresh, loses no other row.
                    list.remove(row);
                    adapter.notifyDataSetChanged();
                    // The same setRight update as after a load, here after the row count has
                    // dropped.
                    if(getUserVisibleHint()) {
                        if (list.size() == 0) {
                            ((MineCollectionActivity) getActivity()).setRight(false);
                        } else {
                            ((MineCollectionActivity) getActivity()).setRight(true);
                        }
                    }
                }

                @Override
                public void onFail(int code, String result) {
                    T.showShort(MyApplication.getContext(),result);
                }

            }));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Missing extras default to -1 and skip the update, as does a position no longer in the
        // list. Type 0 copies the player's returned info into the row in place; any other
        // non-negative type removes the row.
        int type = data.getIntExtra("type",-1);
        int position = data.getIntExtra("position",-1);
        if(type>=0&&position>=0&&list.size()>position){
            L.e("update info "+type+":"+position);
            if(type==0){
                MineVideoInfo newInfo = (MineVideoInfo) data.getSerializableExtra("info");
                MineVideoInfo info = list.get(position);
                info.updateInfo(newInfo);
                adapter.notifyDataSetChanged();
            }else {
                list.remove(position);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @SuppressLint("ResourceAsColor")
    private void loadRefresh(View view) {
        handler = new Handler();
        // A new adapter is created on each call and given the fragment's list.
        adapter = new CollectionVideoAdapter(list);
        recyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        recyclerView.setAdapter(adapter);
        // Pairs the adapter with a two-column grid; BOTH turns on both pull-down and load-more,
        // and into() attaches it all to the view once the listeners below are set.
        recyclerViewManager = RecyclerViewManager.with(adapter,
                new GridLayoutManager(getContext(), 2));
        recyclerViewManager.setMode(RecyclerMode.BOTH);
        recyclerViewManager.setOnBothRefreshListener(new OnBothRefreshListener() {


            @Override
            public void onPullDown() {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The pull-down indicator is closed before the request is sent; the page-0
                        // answer then replaces all rows.
                        recyclerView.onRefreshCompleted();
                        page=0;
                        getVideoCollectionList(page,size);
                    }
                }, 500);
            }



            @Override
            public void onLoadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Advances the page field before requesting (a failure takes it back), with
                        // a shorter 50 ms delay than refresh.
                        getVideoCollectionList(++page,size);
                    }
                },50);
            }
        });
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the list size are ignored; the position goes to the player
                // so its result can find the row.
                if(position<list.size()) {
                    PlayActivity.startByFragment(MineCollectionVideoNewFragment.this, list.get(position), position);
                }
            }
        });
        adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showRemoveDialog(position);
                return false;
            }
        });
        adapter.setOnDeleteListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's delete action calls delCVideo with the row's position.
                delCVideo(position);
            }
        });
        recyclerViewManager.into(recyclerView,getContext());
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 100 ms, autoRefresh starts the first load through the pull-down path.
                recyclerView.autoRefresh();
            }
        },100);
    }

    private void showRemoveDialog(int position) {
        if(position>=list.size()){
            return;
        }
    }
}
