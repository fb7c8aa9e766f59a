/*
 * Changes the withdrawal password after the user enters the old password and the new one twice.
 * onClick checks the inputs on the device and opens a confirmation dialog. The dialog's confirm
 * listener reads the fields again and calls updateDrawPwd. That method MD5-hashes both passwords
 * with Common.MD5 and posts them, together with the user id, as JSON through the thread pool. The
 * forget button opens CheckAlipayInfoActivity instead.
 */
package com.alremex.adwarego.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.dialog.MessageDouBtnDialog;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;

public class EditAlipayPwdActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText edit_alipay_pwd;
	private EditText edit_alipay_pwd_sure;
	private EditText edit_old_pwd;
	/**
	 * Created once per instance; initView sets its confirm listener, and each valid submit reuses
	 * it.
	 */
	private MessageDouBtnDialog messageDialog = MessageDouBtnDialog.newInstance("请问是否确认设置提现密码？");
	
	
	public static void start(Context context) {
		Intent intent = new Intent(context, EditAlipayPwdActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_alipay_pwd);
		initView();
	}

	private void initView() {
		RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.my_blue));
		ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
		bar_left.setImageResource(R.drawable.ic_back_bg);
		bar_left.setOnClickListener(this);
		ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
		bar_right.setVisibility(View.INVISIBLE);
		TextView bar_title = (TextView) findViewById(R.id.bar_title);
		bar_title.setText("修改提现密码");
		
		edit_alipay_pwd = (EditText) findViewById(R.id.edit_alipay_pwd);
		edit_alipay_pwd_sure = (EditText) findViewById(R.id.edit_alipay_pwd_sure);
		edit_old_pwd = (EditText) findViewById(R.id.edit_old_pwd);
		
		// The listener reads the fields again rather than reusing the values checked in onClick.
		// The confirmation field is not read here.
		messageDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String alipayPwdStr = edit_alipay_pwd.getText().toString();
				String oldPwdStr = edit_old_pwd.getText().toString();
				updateDrawPwd(alipayPwdStr, oldPwdStr);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_sure:
				String alipayPwdStr = edit_alipay_pwd.getText().toString();
				String alipayPwdSureStr = edit_alipay_pwd_sure.getText().toString();
				String oldPwdStr = edit_old_pwd.getText().toString();
				// The checks run in order: old password present, new password present, then a
				// match. Each failure shows a centered toast and returns before the dialog opens.
				// Only emptiness and equality are checked, so for example "123" typed twice passes
				// with any non-empty old password.
				if(TextUtils.isEmpty(oldPwdStr)) {
					T.showCenter("原密码不能为空");
					return;
				}
				if(TextUtils.isEmpty(alipayPwdStr)) {
					T.showCenter("新密码不能为空");
					return ;
				}
				// An empty confirmation fails here whenever the new password is non-empty, since
				// "" does not equal it.
				if(!alipayPwdSureStr.equals(alipayPwdStr)) {
					T.showCenter("两次密码不一致");	
					return ;
				}
				messageDialog.show(getSupportFragmentManager(), "message");
				
				break;
			case R.id.btn_forget:
				CheckAlipayInfoActivity.start(this);
				break;
			case R.id.bar_left:
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 修改提现密码
	 */
	public void updateDrawPwd(String alipayPwdStr, String oldPwdStr) {
		// An empty id from LoginUtil ends the call without sending anything.
		String userId = LoginUtil.getUserIdOrLogin(this);
		if(TextUtils.isEmpty(userId))
			return ;

		// Hashing happens before the request is built, so the JSON data holds the MD5 digests
		// rather than the typed text.
		String data = Common.CreateJsonData(new String[]{"userId", userId},
				new String[]{"payPwd", Common.MD5(alipayPwdStr)},
				new String[]{"oldPwd", Common.MD5(oldPwdStr)});
		// On success only a toast is shown; the screen stays open and the fields keep their
		// contents.
		ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.updateDrawPwd, data, new OnHttpLinstener() {
			@Override
			public void onSuccess(int code, String result) {
				T.showShort(getApplicationContext(), "修改成功");
			}
			@Override
			public void onFail(int code, String result) {
				T.showShort(getApplicationContext(), result);
			}
		}));
	}
}
