package com.alremex.adwarego.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.common.AboutActivity;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.mine.wallet.MineDrawSetActivity;
import com.alremex.adwarego.mine.wallet.MineWalletActivity;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.tools.T;
import com.umeng.message.push.PushUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的: the fourth home tab. A header with the stored user (head, nickname, signature, follow and
 * fan counts) above the rows that open the user's own screens. Logged out, the header is a
 * "登录" prompt and every row except 设置 and 关于我们 asks for login first.
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    View view;
    private ImageView img_head;
    private TextView txt_nickname, txt_profiles, txt_follow, txt_fans, txt_letter_unread;
    /**
     * Last count given to setNewUnread; kept so the badge can be redrawn when the screen comes
     * back (the message screens reset PushUtil's counters).
     */
    private int newUnread = 0;

    /**
     * Always returns the one instance held by SingletonHolder, like the other home tabs.
     */
    public static Fragment createFragment() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static MineFragment instance = new MineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused; on reuse it is detached from its old parent first.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_mine, container, false);
            initView(view);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    private void initView(View view) {
        img_head = (ImageView) view.findViewById(R.id.img_head);
        txt_nickname = (TextView) view.findViewById(R.id.txt_nickname);
        txt_profiles = (TextView) view.findViewById(R.id.txt_profiles);
        txt_follow = (TextView) view.findViewById(R.id.txt_follow);
        txt_fans = (TextView) view.findViewById(R.id.txt_fans);
        txt_letter_unread = (TextView) view.findViewById(R.id.txt_letter_unread);

        int[] ids = {R.id.layout_mine_head, R.id.layout_follow, R.id.layout_fans, R.id.layout_mine_video,
                R.id.layout_mine_collection, R.id.layout_mine_wallet, R.id.layout_mine_letter,
                R.id.layout_mine_draw_set, R.id.layout_mine_account, R.id.layout_mine_set, R.id.layout_mine_about};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tabs are switched by show/hide, so a hidden tab is refreshed when it is shown instead.
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    private void refresh() {
        setInfo();
        setNewUnread(newUnread);
        getUserInfo();
    }

    /**
     * Fills the header from the stored user, or shows the login prompt when there is none.
     */
    private void setInfo() {
        if (view == null || getActivity() == null) {
            return;
        }
        UserInfo info = UserInfo.getUserInfo(getActivity());
        if (info == null) {
            ImageUtil.loadImageHead(img_head, null);
            txt_nickname.setText("登录");
            txt_profiles.setVisibility(View.GONE);
            txt_follow.setText("0");
            txt_fans.setText("0");
        } else {
            ImageUtil.loadImageHead(img_head, info.headPortrait);
            txt_nickname.setText(info.nickName);
            txt_profiles.setVisibility(View.VISIBLE);
            txt_profiles.setText(TextUtils.isEmpty(info.profiles) ? "这人太懒了,什么都没写╮(╯_╰)╭" : info.profiles);
            txt_follow.setText(String.valueOf(info.followNum));
            txt_fans.setText(String.valueOf(info.fansNum));
        }
    }

    /**
     * 获取用户信息: the reply's "user" replaces the stored user, then the header is refilled.
     */
    private void getUserInfo() {
        String userId = LoginUtil.getUserId(getActivity());
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String params = Common.CreateJsonData(new String[]{"userId", userId});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getUserInfo, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("user")) {
                        JSONObject userObj = jsonObject.getJSONObject("user");
                        SPUtils.put(getActivity(), UserInfo.SP_KEY, userObj.toString());
                        setInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String result) {
                if (getActivity() != null) {
                    T.showShort(getActivity(), result);
                }
            }
        }));
    }

    /**
     * Unread badge on the 消息通知 row: the given count plus the unread pushes counted by PushUtil
     * (the same pushes as the tab badge). May be called before the view exists.
     */
    public void setNewUnread(int count) {
        newUnread = count;
        if (txt_letter_unread == null) {
            return;
        }
        int total = count + PushUtil.getPushMsgNum();
        if (total > 0) {
            txt_letter_unread.setVisibility(View.VISIBLE);
            txt_letter_unread.setText(total < 100 ? String.valueOf(total) : "99+");
        } else {
            txt_letter_unread.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_mine_set:
                startActivity(new Intent(getActivity(), MineSetActivity.class));
                return;
            case R.id.layout_mine_about:
                AboutActivity.start(getActivity());
                return;
        }
        // The other rows are the user's own screens: not logged in opens the login screen.
        String userId = LoginUtil.getUserIdOrLogin(getActivity());
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_mine_head:
                startActivity(new Intent(getActivity(), MineInfoActivity.class));
                break;
            case R.id.layout_follow:
                MineAttentionActivity.start(userId, 0);
                break;
            case R.id.layout_fans:
                MineFansActivity.start(userId, 0);
                break;
            case R.id.layout_mine_video:
                startActivity(new Intent(getActivity(), MineVideoActivity.class));
                break;
            case R.id.layout_mine_collection:
                startActivity(new Intent(getActivity(), MineCollectionActivity.class));
                break;
            case R.id.layout_mine_wallet:
                startActivity(new Intent(getActivity(), MineWalletActivity.class));
                break;
            case R.id.layout_mine_letter:
                MineLetterActivity.start();
                break;
            case R.id.layout_mine_draw_set:
                MineDrawSetActivity.start();
                break;
            case R.id.layout_mine_account:
                MineAccountActivity.start(getActivity());
                break;
        }
    }
}
