/*
 * Shows the signed-in user's profile header above two video lists. After checking that a user id
 * exists, it builds two list fragments, shows the first, and requests profile data for that same
 * id on a thread pool. The success callback passes the parsed record to setInfo, which fills the
 * header views and keeps the record and portrait URL for later clicks. The back key, the back
 * button and finishActivity all return RESULT_OK to the caller before closing. The two tab ids
 * swap which fragment fills the content frame.
 */
package com.alremex.adwarego.rank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.entity.PersonRankInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.mine.ImageHeadActivity;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;

/**
 * 个人中心
 */

public class MyCenterInfoAct extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Both list fragments are created only when a user id is present; with no id the activity
     * finishes and these stay null.
     */
    private MyCenterInfoVideoFrag rightFragment;
    private MyCenterInfoVideoFrag leftFragment;
    private ImageView img_sex;
    private ImageView img_head;
    private TextView head_name;
    private TextView head_sign;
    private TextView head_area;
    private TextView txt_fans;
    private TextView txt_follow;
    private LinearLayout layout_not_me;
    private TextView head_totalmoney;
    private Button btn_addFriend;
    /**
     * Last profile record applied by setInfo; null until a request succeeds with data.
     */
    PersonRankInfo info;
    /**
     * Portrait URL kept for the head-image click; it stays null before data arrives, and that null
     * is what the click then passes on.
     */
    String headPortrait;

    public static void start(Context context) {
        Intent intent = new Intent(context, MyCenterInfoAct.class);
        // Android requires a new task to start an activity from a context that is not an Activity,
        // so this flag is needed for such callers.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startByFragment(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), MyCenterInfoAct.class);
        // Request code 1 lets the calling fragment receive the RESULT_OK set in finishActivity.
        fragment.startActivityForResult(intent, 1);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_centerinfo);
        initView();
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_white_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.GONE);
        TextView view = (TextView) findViewById(R.id.bar_title);
        view.setText("个人中心");


        // With no signed-in id there is nothing to show, so the screen closes at once and the
        // widgets below are never looked up.
        String userId = LoginUtil.getUserId(this);
        if (TextUtils.isEmpty(userId)) {
            this.finishActivity();
        } else {
            leftFragment = MyCenterInfoVideoFrag.newInstance(0);
            rightFragment = MyCenterInfoVideoFrag.newInstance(1);
            // The type 0 list is shown first under tag "activity", the same tag used when its tab
            // is clicked again.
            switchContent(leftFragment, R.id.content_frame, "activity");

            img_sex = (ImageView) findViewById(R.id.img_sex);
            img_head = (ImageView) findViewById(R.id.img_head);
            head_name = (TextView) findViewById(R.id.head_name);
            head_sign = (TextView) findViewById(R.id.head_sign);
            head_area = (TextView) findViewById(R.id.head_area);
            txt_fans = (TextView) findViewById(R.id.txt_fans);
            txt_follow = (TextView) findViewById(R.id.txt_follow);
            head_totalmoney = (TextView) findViewById(R.id.head_totalmoney);
            layout_not_me = (LinearLayout) findViewById(R.id.layout_not_me);
            img_head.setOnClickListener(this);

            btn_addFriend = (Button) findViewById(R.id.btn_addFriend);
            btn_addFriend.setOnClickListener(this);
            // The user's own id is the profile requested, so the header describes the signed-in
            // user.
            getOtherInfo(userId);
        }
    }

    private void getOtherInfo(String otherId) {
        if (TextUtils.isEmpty(otherId)) return;

        // userId is sent as the viewer and otherId as the profile; an empty viewer id is sent as
        // an empty string rather than being left out.
        String userId = LoginUtil.getUserId(this);
        if (TextUtils.isEmpty(userId))
            userId = "";

        String jsonDatas = Common.CreateJsonData(
                new String[]{"userId", userId + ""},
                new String[]{"otherId", otherId});

        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getOtherInfo, jsonDatas, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String json) {
                OtherInfoActivity.MainUserInfoJson mainnJson = Common.fromJson(json, OtherInfoActivity.MainUserInfoJson.class);
                // An unparsable response leads to no update, so the header keeps its layout
                // defaults.
                if (mainnJson != null)
                    setInfo(mainnJson.data);
            }

            @Override
            public void onFail(int code, String json) {
                // The failure body itself is shown as the toast text.
                T.showShort(getApplicationContext(), json);
            }
        }));
    }

    private void setInfo(PersonRankInfo info) {
        if (info != null) {
            this.info = info;
            img_sex.setVisibility(View.VISIBLE);
            // sex "0" picks ic_sign_nan; any other value, including null, picks ic_sign_nv.
            img_sex.setImageResource("0".equals(info.sex) ? R.drawable.ic_sign_nan : R.drawable.ic_sign_nv);
            head_name.setText(info.nickName);
            head_area.setText(TextUtils.isEmpty(info.area) ? "" : info.area);
            head_sign.setText(TextUtils.isEmpty(info.profiles) ? "这人太懒了,什么都没写╮(╯_╰)╭" : info.profiles);
            head_totalmoney.setText(String.valueOf(Common.getFloatByStr(info.balanceCount)));
            // isFriend 1 marks the button selected and labels it 已关注; 2 hides layout_not_me; any
            // other value shows +关注 and keeps the block visible.
            btn_addFriend.setSelected(info.isFriend == 1);
            btn_addFriend.setText(info.isFriend == 1 ? "已关注" : "+关注");
            if (info.isFriend == 2) {
                layout_not_me.setVisibility(View.GONE);
            } else {
                layout_not_me.setVisibility(View.VISIBLE);
            }
            txt_fans.setText(String.valueOf(info.fansNum));
            txt_follow.setText(String.valueOf(info.followNum));
            headPortrait = info.headPortrait;
            ImageUtil.loadImageHead(img_head, info.headPortrait);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through finishActivity so the caller still gets RESULT_OK; false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finishActivity();
        }
        return false;
    }

    public void finishActivity() {
        // The empty Intent carries no extras, so the caller learns only that the screen closed.
        Intent data = new Intent();
        setResult(Activity.RESULT_OK, data);
        this.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_left:
                this.finishActivity();
                break;
            case R.id.img_head:
                // Passes the portrait URL saved by setInfo, or null if data has not loaded.
                ImageHeadActivity.start(headPortrait);
                break;
            case R.id.radio_activity:
                // The two tab ids swap fragments in content_frame: type 0 under "activity" and
                // type 1 under "useful".
                switchContent(leftFragment, R.id.content_frame, "activity");
                break;
            case R.id.radio_useful:
                switchContent(rightFragment, R.id.content_frame, "useful");
                break;

        }
    }
}
