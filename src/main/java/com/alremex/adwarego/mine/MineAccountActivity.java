/*
 * Account management page that shows the stored user's phone and Alipay account in masked form and
 * links to the login-password, withdrawal-password and withdrawal-account pages. The fields are
 * re-read in onResume, so edits made on those pages show on return. The binding row opens the edit
 * page only while one of the account, real name or ID card is still empty. Otherwise it shows a
 * dialog explaining that these can be set only once.
 */
package com.alremex.adwarego.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.common.EditAlipayActivity;
import com.alremex.adwarego.common.EditAlipayPwdActivity;
import com.alremex.adwarego.common.EditPasswordActivity;
import com.alremex.adwarego.dialog.MessageDialog;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.tools.LoginUtil;

/**
 * 个人中心---我的账户---账号管理
 * 
 *
 */
public class MineAccountActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private TextView txt_phone, txt_zfb;
    /**
     * Built once when the activity is created and reused for every tap on the binding row.
     */
    private MessageDialog messageDialog = MessageDialog.newInstance("支付宝账号和真实姓名只能设置一次。\n" + "修改请联系客服邮箱:\n"+"kefu@service-mail.example");

    public static void start(Context context) {
        context.startActivity(new Intent(context, MineAccountActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_account_set);
		initView();

	}

	private void initView() {
		ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
		bar_left.setImageResource(R.drawable.ic_back_bg);
		bar_left.setOnClickListener(this);
		ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
		bar_right.setVisibility(View.GONE);
		((TextView) findViewById(R.id.bar_title)).setText("账号管理");
		txt_phone = (TextView) findViewById(R.id.txt_phone);
		txt_zfb = (TextView) findViewById(R.id.txt_zfb);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The text is refreshed on every resume, not only on first display.
		setInfo();
	}

	private void setInfo() {
		UserInfo info = LoginUtil.getUserInfo(this);
		// When no user info is stored, both text views keep whatever text the layout gave them.
		if (info != null) {
			txt_phone.setText(hideAccount(info.phone));
			txt_zfb.setText(hideAccount(info.zfbAccount));
		}
	}

	/**
	 * An empty or null value becomes "未绑定". A value of four or more characters keeps its first two
	 * and last two, e.g. "13812345678" becomes "13****78". Values of one to three characters are
	 * returned unchanged.
	 */
	private String hideAccount(String str) {
		if (TextUtils.isEmpty(str)) {
			str = "未绑定";
		} else {
			if (str.length() >= 4) {
				String start = str.substring(0, 2);
				String end = str.substring(str.length() - 2, str.length());
				str = start + "****" + end;
			}
		}
		return str;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left:
			finish();
			break;
		case R.id.layout_reset_login_pwd:// 登录密码重置
			EditPasswordActivity.start(this);
			break;
		case R.id.layout_reset_draw_pwd:// 提现密码重置
		    EditAlipayPwdActivity.start(this);
			break;
		case R.id.layout_bind:// 提现账号修改
            // The user info is read again at tap time rather than reused from setInfo; when it is
            // null the tap does nothing.
            UserInfo info = LoginUtil.getUserInfo(this);
            if (info != null) {
                if (TextUtils.isEmpty(info.zfbAccount)
                        || TextUtils.isEmpty(info.realName)
                        || TextUtils.isEmpty(info.idcard)) {
                        EditAlipayActivity.start(this);
                    
                } else {
                    messageDialog.show(getSupportFragmentManager(),
                            "messageDialog");
                }
            }
			break;
		}
	}
}
