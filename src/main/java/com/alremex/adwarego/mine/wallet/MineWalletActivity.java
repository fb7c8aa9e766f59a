/*
 * Shows the signed-in user's wallet balances and routes to related wallet screens. onCreate lays
 * out the page and fills it from the user info LoginUtil returns. Each onResume then requests
 * fresh user data for the stored user id on ThreadPoolUtils, saves the returned "user" object with
 * SPUtils under UserInfo.SP_KEY, and calls setInfo again so the labels show it. setInfo also
 * writes the per-withdrawal fee into the static Config.DrawChangeMoney, so that value outlives
 * this screen. Title bar and page clicks are dispatched by view id in onClick.
 */
package com.alremex.adwarego.mine.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alremex.adwarego.Config;
import com.alremex.adwarego.R;
import com.alremex.adwarego.common.IntroActivity;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.DensityUtil;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.widget.BaseMyListViewAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MineWalletActivity extends Activity implements View.OnClickListener {
    PopupWindow popupWindow;
    ImageButton bar_right;

    /**
     * Balance labels bound once in initView and rewritten by every setInfo call.
     */
    TextView txt_freeze, txt_reserve, txt_total_money, txt_change_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_wallet);
        // initView ends with setInfo, so whatever user info is already available is shown before
        // the refresh started in onResume comes back.
        initView();
    }

    /**
     * Binds the title bar and the balance labels; bar_left and bar_right get this activity as
     * their click listener, and the title text is set here rather than in the layout.
     */
    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);

        bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setImageResource(R.drawable.ic_head_setting);
        bar_right.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.bar_title);
        title.setText("我的钱包");

        txt_freeze = (TextView) findViewById(R.id.txt_freeze);
        txt_reserve = (TextView) findViewById(R.id.txt_reserve);
        txt_total_money = (TextView) findViewById(R.id.txt_total_money);
        txt_change_money = (TextView) findViewById(R.id.txt_change_money);

        setInfo();
    }

    /**
     * Copies the balance strings from the current UserInfo into the labels as given, with no
     * formatting. When LoginUtil returns null nothing is touched, so the labels keep their
     * previous text.
     */
    private void setInfo() {
        UserInfo userInfo = LoginUtil.getUserInfoOrLogin(this);
        if (userInfo != null) {
            txt_freeze.setText(userInfo.freezeBalance);
            txt_reserve.setText(userInfo.reserveBalance);
            txt_total_money.setText(userInfo.balanceCount);
            // The fee string is turned into a double with 1.0 passed as the fallback and stored in
            // the static Config.DrawChangeMoney. The label is then built from that same field, so
            // the shown fee matches the stored one.
            Config.DrawChangeMoney = Common.getDoubleByStr(userInfo.servicePrice, 1.0);
            txt_change_money.setText("单笔扣除"+Config.DrawChangeMoney+"元手续费");
            L.e("手续费目前为"+Config.DrawChangeMoney+"  servicePrice:"+userInfo.servicePrice);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing here rather than only in onCreate means balances are requested again each
        // time the screen returns to the front, for instance after coming back from the withdrawal
        // screen opened in onClick.
        getUserInfo();
    }

    private void showWindow(View v) {

        if (popupWindow == null) {
            View contentView = LayoutInflater.from(MineWalletActivity.this).inflate(R.layout.popup_wallet, null);
            ListView popup_list = (ListView) contentView.findViewById(R.id.popup_list);
            ArrayList<String> lists = new ArrayList<>();
            lists.add("收入记录");
            lists.add("提现记录");

            BaseMyListViewAdapter<String> adapter = new BaseMyListViewAdapter<String>(lists) {
                @Override
                public View getView(ArrayList<String> list, int position, View convertView, ViewGroup parent) {
                    View convert = getConvertView(getApplicationContext(), convertView, parent, R.layout.item_pop_list);
                    TextView item_text = (TextView) findViewById(convert, R.id.item_text);
                    item_text.setText(list.get(position));
                    return convert;
                }
            };
            popup_list.setAdapter(adapter);

            popup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    switch (position) {
                        case 0:
                            startActivity(new Intent(getApplicationContext(), MineIncomeListActivity.class));//收入记录
                            break;

                        case 1:
                            startActivity(new Intent(getApplicationContext(), MineDrawMoneyListActivity.class));//提现记录
                            break;
                    }

                    if (popupWindow != null)
                        popupWindow.dismiss();
                }
            });

            popupWindow = new PopupWindow(contentView, DensityUtil.dip2px(getApplicationContext(), 100), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        //点击外部可以让popupwindow消失，并且弹出软键盘
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
        L.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:" + windowManager.getDefaultDisplay().getWidth() / 2);
        L.i("coder", "popupWindow.getWidth()/2:" + popupWindow.getWidth() / 2);
        L.i("coder", "xPos:" + xPos);

        //实现显示在 v 一半位置下面的话，需要添加偏移量的问题，横向偏移、向下添加偏移
        popupWindow.showAsDropDown(v, xPos, 0);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // With no stored user id no request is made, and the labels keep the values setInfo
        // already put there.
        String userId = LoginUtil.getUserId(getApplicationContext());
        if (TextUtils.isEmpty(userId))
            return;

        // The single userId pair is packed into the request parameters sent to
        // HttpConstant.getUserInfo.
        String params = Common.CreateJsonData(
                new String[][]{
                        {"userId", userId}
                });

        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getUserInfo, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int statusCode, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A response without a "user" key is ignored: nothing is saved and the labels
                    // are not refreshed. A body that is not valid JSON ends in the JSONException
                    // catch with the same outcome.
                    if (jsonObject.has("user")) {
                        JSONObject userObj = jsonObject.getJSONObject("user");

                        // The user object is saved as a JSON string under UserInfo.SP_KEY before
                        // setInfo re-reads user info through LoginUtil.
                        SPUtils.put(MineWalletActivity.this, UserInfo.SP_KEY, userObj.toString());
                        setInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int statusCode, String result) {
                // On failure the server's result text is passed to T.showShort; the stored info
                // and the labels stay as they were.
                T.showShort(getApplicationContext(), result);
            }
        }));
    }


    @Override
    public void onClick(View v) {
        // bar_left closes this activity, bar_right opens the income and expense form, layout_cause
        // opens the wallet intro page and btn_draw_money the withdrawal screen; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.layout_cause:
                IntroActivity.start(this, IntroActivity.TYPE_WALLET);
                break;

            case R.id.btn_draw_money:
                MineDrawActivity.start();
                break;

            case R.id.bar_left:
                finish();
                break;

            case R.id.bar_right:
                MineIncAndExpFormAct.start(this);
                break;
        }
    }
}
