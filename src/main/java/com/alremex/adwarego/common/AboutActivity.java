/*
 * Shows an "about us" screen with a fixed introduction text, the app version and three tappable
 * contact rows. onCreate binds the toolbar and the rows to onClick, which turns each tap into a
 * dialog, a browser intent or closing the screen. The dialogs' confirm buttons then call sendTo to
 * open a mail app, or copyText to put the account name on the clipboard. Other screens open it
 * through start.
 */
package com.alremex.adwarego.common;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.dialog.DialogMessage;
import com.alremex.adwarego.dialog.DialogMessageDouBtn;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.T;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {
	TextView txt_about;
	String aboutStr = "我们希望通过GoADGO创立一个崭新的视频传播的\n商（zhuan）业（qian）模式，\n"
			+ "让所有有着拍摄和分享习惯的朋友都成为\n一个独立的广告人（gou），\n"
			+ "在分享和传播视频的时候获得切切实实回报。\n\n"
			+ "做让更多原创视频拍客实现自身价值的平台，\n"
			+ "做让每个人都有机会分享视频制作和传播快乐的平台，\n"
			+ "做让更多优质视频可以更广泛传播的平台。";
	TextView txt_version;

	/**
	 * Adds no flags or extras, so the screen needs nothing from the caller beyond a context that
	 * can start an activity.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, AboutActivity.class));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
		bar_left.setImageResource(R.drawable.ic_back_bg);
		bar_left.setOnClickListener(this);
		ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
		// INVISIBLE rather than GONE keeps the button's space in the toolbar layout while hiding
		// it.
		bar_right.setVisibility(View.INVISIBLE);
		TextView bar_title = (TextView) findViewById(R.id.bar_title);
		bar_title.setText("关于我们");
		txt_about = (TextView) findViewById(R.id.txt_about);
		txt_about.setText(aboutStr);
		txt_version = (TextView) findViewById(R.id.txt_version);
		findViewById(R.id.txt_email).setOnClickListener(this);
		findViewById(R.id.txt_url).setOnClickListener(this);
		findViewById(R.id.txt_wx).setOnClickListener(this);
		
		// Must run after txt_version is bound above, or setVersion would write to a null field.
		setVersion();
	}

	/**
	 * Any failure while reading the version name is printed and swallowed, so the text view keeps
	 * whatever the layout gave it.
	 */
	public void setVersion() {
		try {
			txt_version.setText("V" + Common.getVersionName(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		// The back button and the three contact rows share this listener. Ids not listed fall to
		// default and do nothing.
		switch (v.getId()) {
			case R.id.txt_email:
				// The mail app opens only after the user confirms in this two-button dialog, not
				// on the first tap.
				DialogMessageDouBtn emailDialog = DialogMessageDouBtn.newInstance(this,
						"联系客服:service@company.example，给客服邮箱发送邮件。");
				emailDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendTo("service@company.example");
					}
				});
				emailDialog.show();
				break;
			case R.id.txt_url:
				startUrl("http://www.company.example/");
				break;
			case R.id.txt_wx:
				DialogMessage gongzhonghaoDialog = DialogMessage.newInstance(this,
						"微信添加公众号:GoADGO,点击确定复制到粘贴板");
				gongzhonghaoDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The activity is passed explicitly because inside the anonymous listener
						// "this" is the listener, not the activity.
						copyText(AboutActivity.this, "GoADGO");
						T.showCenter("公众号已复制");
					}
				});
				gongzhonghaoDialog.show();
				break;
			case R.id.bar_left:
				finish();
				break;
			default:
				break;
		}
	}
	
	//发送邮件
	private void sendTo(String email) {
		// ACTION_SENDTO with a mailto: URI limits matches to mail apps. The same address also goes
		// into EXTRA_CC, so it appears as both recipient and copy.
		Uri uri = Uri.parse("mailto:" + email);
		String[] emails = {email};
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra(Intent.EXTRA_CC, emails); // 抄送人
		intent.putExtra(Intent.EXTRA_SUBJECT, "这是邮件的主题部分"); // 主题
		intent.putExtra(Intent.EXTRA_TEXT, "这是邮件的正文部分"); // 正文
		// Wrapping the intent in a chooser makes the system show the app picker each time instead
		// of using a default.
		startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
	}
	
	//链接网址
	private void startUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	/**
	 * 复制文本
	 * @param context context
	 * @param text 复制的文本
	 */
	public void copyText(Context context, String text) {
		// Null or empty text is ignored and the clipboard is left unchanged. The older
		// ClipboardManager.setText stores the value as plain text.
		if (!TextUtils.isEmpty(text)) {
			ClipboardManager clipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		}
	}
}
