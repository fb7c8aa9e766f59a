/*
 * Lets the user set their Alipay account, real name and ID card number, with the fields prefilled
 * from the stored user profile. The submit button only opens a confirmation dialog. The dialog's
 * confirm listener, set in initView, reads the fields and calls updateUserInfo. That method
 * validates the values and posts them to the server. On success it caches the returned user object
 * in shared preferences, opens SetAlipayPwdActivity and finishes.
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

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.dialog.MessageDouBtnDialog;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.http.UploadFileThread;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.EmojiUtil;
import com.alremex.adwarego.tools.IDCardUtil;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.tools.T;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAlipayActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText edit_alipay;
	private EditText edit_realname;
	private EditText edit_id_card;
	private String userId;
	/**
	 * Built once per activity instance when fields are initialised. Its listener is set in
	 * initView, and the same dialog is reused for every submit tap.
	 */
	private MessageDouBtnDialog messageDialog = MessageDouBtnDialog.newInstance("支付宝账号和真实姓名只能设置一次，请问是否确认设置？");
	
	
	public static void start(Context context) {
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
		// start this screen.
		Intent intent = new Intent(context, EditAlipayActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_alipay);
		initView();
	}

	private void initView() {
		RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.my_blue));
		ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
		bar_left.setImageResource(R.drawable.ic_back_white_bg);
		bar_left.setOnClickListener(this);
		ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
		bar_right.setVisibility(View.INVISIBLE);
		TextView bar_title = (TextView) findViewById(R.id.bar_title);
		bar_title.setText("修改支付宝信息");
		
		edit_alipay = (EditText) findViewById(R.id.edit_alipay);
		edit_realname = (EditText) findViewById(R.id.edit_realname);
		edit_id_card = (EditText) findViewById(R.id.edit_id_card);
		
		// The fields are read when the user confirms, so the request uses their contents at that
		// moment.
		messageDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String alipayStr = edit_alipay.getText().toString();
				String realnameStr = edit_realname.getText().toString();
				String IDCard = edit_id_card.getText().toString();
				updateUserInfo(alipayStr, realnameStr, IDCard);
			}
		});

		// If this returns null the fields stay empty and userId stays unset until updateUserInfo
		// reads it.
		UserInfo info = LoginUtil.getUserInfoOrLogin(this);
		if (info != null) {
			edit_alipay.setText(info.zfbAccount);
			edit_realname.setText(info.realName);
			// A null or empty idcard is normalised to an empty string before being shown.
			edit_id_card.setText(TextUtils.isEmpty(info.idcard) ? "" : info.idcard);
			EmojiUtil.DeleteEmoji(edit_alipay);
			EmojiUtil.DeleteEmoji(edit_realname);
			EmojiUtil.DeleteEmoji(edit_id_card);
			userId = info.userId;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_sure:
				// Nothing is sent here; the request goes out only through the dialog's confirm
				// listener.
				messageDialog.show(getSupportFragmentManager(), "message");
				break;
			case R.id.bar_left:
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 修改个人信息
	 */
	public void updateUserInfo(final String alipayStr, final String realnameStr, final String idcard) {
		// Replaces the userId taken from the profile in initView with the currently stored id. An
		// empty id ends the call silently.
		userId = LoginUtil.getUserId(this);
		if(TextUtils.isEmpty(userId))
			return ;
		if(TextUtils.isEmpty(alipayStr)) {
			T.showCenter("支付宝账号不能为空");
			return ;
		}
		if (TextUtils.isEmpty(realnameStr)) {
			T.showCenter("真实姓名不能为空");
			return ;
		}
		if(TextUtils.isEmpty(idcard)) {
			T.showCenter("身份证号码不能为空");
			return ;
		}
		// The ID format check runs only after all three empty checks have passed.
		if(!IDCardUtil.isIDCard(idcard)) {
			T.showCenter("身份证号码格式不正确");
			return ;
		}

		String data = Common.CreateJsonData(new String[]{"userId", userId},
				new String[]{"zfbAccount", alipayStr},
				new String[]{"realName", realnameStr},
				new String[]{"idcard", idcard});
		// No files are sent; null is passed for the file map.
		Map<String, File> files = null;
		ThreadPoolUtils.execute(new UploadFileThread(HttpConstant.setDrawInfo, data, files, new OnHttpLinstener() {
			@Override
			public void onSuccess(int code, String result) {
				T.showShort(getApplicationContext(), "修改成功");
				try {
					// The response must parse as JSON. If it holds a "user" object, that object's
					// JSON text is written under UserInfo.SP_KEY. A parse failure shows a failure
					// toast and keeps the screen open, even though the request itself succeeded.
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("user")) {
						JSONObject userObj = jsonObject.getJSONObject("user");
						SPUtils.put(MyApplication.getContext(), UserInfo.SP_KEY, userObj.toString());
					}
					// Navigation happens even when the response has no "user" key; only a
					// JSONException skips it.
					SetAlipayPwdActivity.start(EditAlipayActivity.this, alipayStr, realnameStr, idcard);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(getApplicationContext(), "修改失败");
				}
			}
			@Override
			public void onFail(int code, String result) {
				// The server's result string is shown unchanged as the error message.
				T.showShort(getApplicationContext(), result);
			}
		}));
	}
}
