/*
 * Lists the user's invitation rewards under a header view in a pull-to-refresh list, lets each
 * reward be claimed, and offers a share dialog for an invite link. initView finds the views,
 * attaches the header and adapter, and then loadRefresh installs the refresh header and triggers
 * an automatic refresh 100 ms later. Each refresh waits another 500 ms and then calls
 * getRewardList, which replaces the contents of the shared list with the server data and ends the
 * refresh. The adapter renders from that same list. Its claim button calls updateReward, which
 * marks the row as received on success. initShare builds the share dialog only when user info is
 * available; otherwise the promote button does nothing.
 */
package com.alremex.adwarego.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;
import com.alremex.adwarego.entity.PromotionalInfo;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.widget.BaseMyListViewAdapter;
import com.alremex.adwarego.widget.SharePromotionDialog;
import com.alremex.adwarego.widget.refresh.AdGoHeader;
import com.alremex.adwarego.widget.refresh.GetMoreListView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class PromotionalActivity extends BaseActivity implements View.OnClickListener {
    private ImageView btn_tuiguang;
    private GetMoreListView listview;
    private PtrFrameLayout ptr;
    /**
     * Shared by the adapter and the request callbacks; it is cleared and refilled in place, so the
     * adapter built around this object keeps seeing current rows.
     */
    private ArrayList<PromotionalInfo> list = new ArrayList<>();
    private Handler handler;
    private View headerView;
    /**
     * Stays null when initShare gets no user info, which is why onClick checks it before showing.
     */
    SharePromotionDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotional);

        initView();
    }

    private void initView() {

        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);

        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.INVISIBLE);


        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("推广");

        btn_tuiguang = (ImageView) findViewById(R.id.btn_tuiguang);
        btn_tuiguang.setOnClickListener(this);

        listview = (GetMoreListView) findViewById(R.id.rank_listview);
        // Inflated with the list as parent so the XML layout params apply, but not attached,
        // because addHeaderView attaches it.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_pro_clause, listview, false);
        listview.addHeaderView(headerView);
        // The adapter field is initialised at construction, so it is already non-null here, before
        // any data arrives.
        listview.setAdapter(adapter);

        loadRefresh();

        initShare();
    }

    @SuppressLint("ResourceAsColor")
    private void loadRefresh() {

        // Created on the UI thread in onCreate, so the delayed runnables below run on that thread.
        handler = new Handler();
        ptr = (PtrFrameLayout) findViewById(R.id.ptr_main);
        AdGoHeader header = new AdGoHeader(this);


        ptr.setHeaderView(header);
        // The same header object is both drawn and told about pull and refresh state changes.
        ptr.addPtrUIHandler(header);
        ptr.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {


                // Each pull waits 500 ms before sending the request; the spinner stays up until
                // getRewardList calls refreshComplete.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        getRewardList();

                    }
                }, 500);

            }
        });

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // autoRefresh starts the refresh through onRefreshBegin, so the first load takes
                // the same path as a manual pull: 100 ms here plus 500 ms there before the
                // request.
                ptr.autoRefresh();
            }

        }, 100);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_left:
                finish();
                break;
            case R.id.btn_tuiguang:
                if (shareDialog != null) {
                    shareDialog.show();
                }
                break;

        }
    }

    private void initShare() {
        // A null result is handled by skipping dialog creation entirely.
        UserInfo userInfo = LoginUtil.getUserInfoOrLogin(this);
        if (userInfo != null) {
            shareDialog = new SharePromotionDialog.Builder(this, new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {

                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    Toast.makeText(getApplicationContext(), "分享失败" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_SHORT).show();
                }
            }).initShareParams("轻松拍，轻松赚", "拉上好友拍视频，轻轻松松赚大钱", "http://www.site.example/invited.html?ic=" + userInfo.account).create();
            shareDialog.setCanceledOnTouchOutside(true);
            shareDialog.setCancelable(true);
        }

    }

    public void getRewardList() {

        String userId = LoginUtil.getUserId(this);

        if (TextUtils.isEmpty(userId)) {
            // Ends the refresh even when nothing is sent; without it the header would keep
            // spinning with no user.
            ptr.refreshComplete();
            return;
        }
        String param = Common.CreateJsonData(new String[][]{{"userId", userId}});

        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getRewardList, param, new OnHttpLinstener() {

            @Override
            public void onSuccess(int requestId, String result) {
                // If parsing gives null or no data, the list stays empty after clear, so old rows
                // are removed rather than kept.
                MainJson mainJson = Common.fromJson(result, MainJson.class);
                list.clear();
                if (mainJson != null && mainJson.data != null) {
                    list.addAll(mainJson.data);
                }
                adapter.notifyDataSetChanged();
                // refreshComplete is called on both success and failure, so every started refresh
                // is ended.
                ptr.refreshComplete();
            }

            @Override
            public void onFail(int requestId, String result) {
                T.showShort(PromotionalActivity.this.getApplication(), result);
                ptr.refreshComplete();
            }

        }));

    }

    /**
     * position is the row index that was passed to getView; empty user or invitation ids return
     * before any request is made.
     */
    public void updateReward(final int position, String invitationId) {
        String userId = LoginUtil.getUserId(this);

        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (TextUtils.isEmpty(invitationId)) {
            return;
        }

        String param = Common.CreateJsonData(new String[]{"userId", userId},
                new String[]{"invitationId", invitationId});

        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.updateReward, param, new OnHttpLinstener() {

            @Override
            public void onSuccess(int requestId, String result) {
                // The row is updated locally instead of reloading the list, so the button label
                // changes to received right away.
                list.get(position).isReceive = 1;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int requestId, String result) {
                T.showShort(PromotionalActivity.this.getApplication(), result);
            }

        }));

    }

    /**
     * Only the data array of the response is read; other fields in the JSON are ignored by this
     * class.
     */
    class MainJson {
        /**
         * 返回结果
         */
        ArrayList<PromotionalInfo> data;
    }

    /**
     * Built in a field initializer around list, so the adapter and the activity share one
     * ArrayList.
     */
    private BaseMyListViewAdapter<PromotionalInfo> adapter = new BaseMyListViewAdapter<PromotionalInfo>(list) {

        @Override
        public View getView(final ArrayList<PromotionalInfo> lists, final int position, View convertView, ViewGroup parent) {
            // convertView is not reused, so every call inflates a new row view.
            View view = LayoutInflater.from(PromotionalActivity.this).inflate(
                    R.layout.item_promotional, parent, false);
            TextView item_nickname = (TextView) view.findViewById(R.id.item_nickname);
            ImageView item_head = (ImageView) view.findViewById(R.id.item_head);
            TextView item_amount = (TextView) view.findViewById(R.id.item_amount);
            TextView btn_pro = (TextView) view.findViewById(R.id.btn_pro);
            final PromotionalInfo info = lists.get(position);
            item_nickname.setText(info.nickName + "");
            item_amount.setText(info.rewardAmount + "元");
            btn_pro.setVisibility(View.VISIBLE);
            // Only isReceive 1 shows the received label; any other value shows the claim label.
            btn_pro.setText(info.isReceive == 1 ? "已领取" : "领取奖励");
            btn_pro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a value of 0 sends a claim, so a repeated tap on a received row sends
                    // nothing.
                    if (info.isReceive == 0) {
                        updateReward(position, info.invitationId);
                    }
                }
            });
            // ImageUtil.loadImageHead loads the user's avatar from headPortrait into the row's
            // image view.
            ImageUtil.loadImageHead(item_head, info.headPortrait);

            return view;
        }


    };
}
