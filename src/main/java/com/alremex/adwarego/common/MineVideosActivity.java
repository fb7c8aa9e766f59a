/*
 * Shows an about screen: it fills a fixed multi-line description and the app version into the
 * about layout, and wires the back button and three contact entries (email, website, WeChat
 * account). onCreate sets up the views, then calls setVersion and getLoginVideoList with the page
 * and size fields. That request runs through ThreadPoolUtils, and on success its result is only
 * written to the log. All clicks go through the single onClick. Email opens a confirm dialog
 * before sendTo, the website entry calls startUrl directly, and the WeChat entry copies the
 * account name with copyText after the dialog is confirmed.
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
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;

public class MineVideosActivity extends BaseFragmentActivity implements View.OnClickListener {


    TextView txt_about;
    TextView txt_version;
    /**
     * Fixed about text; the embedded \n characters make the TextView show it as separate lines,
     * and blank lines separate the two paragraphs.
     */
    String aboutStr = "我们希望通过GoADGO创立一个崭新的视频传播的\n" +
            "商（zhuan）业（qian）模式，\n" +
            "让所有有着拍摄和分享习惯的朋友都成为\n" +
            "一个独立的广告人（gou），\n" +
            "在分享和传播视频的时候获得切切实实回报。\n" +
            "\n" +
            "做让更多原创视频拍客实现自身价值的平台，\n" +
            "做让每个人都有机会分享视频制作和传播快乐的平台，\n" +
            "做让更多优质视频可以更广泛传播的平台。";

    /**
     * Builds an explicit Intent with no extras, so the screen needs no arguments from its caller.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MineVideosActivity.class);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);

        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        // INVISIBLE, not GONE, so the unused right button still takes its layout space in the bar.
        bar_right.setVisibility(View.INVISIBLE);

        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("关于我们");

        txt_about = (TextView) findViewById(R.id.txt_about);
        txt_about.setText(aboutStr);

        txt_version = (TextView) findViewById(R.id.txt_version);

        this.findViewById(R.id.txt_email).setOnClickListener(this);
        this.findViewById(R.id.txt_url).setOnClickListener(this);
        this.findViewById(R.id.txt_wx).setOnClickListener(this);
        // setVersion must come after txt_version is looked up above, since it writes into that
        // field.
        setVersion();
        getLoginVideoList(page, size);
    }

    public void setVersion() {
        try {
            // Any exception from Common.getVersionName is caught and printed, so the version view
            // keeps whatever text the layout gave it.
            txt_version.setText("V" + Common.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers run at construction, so onCreate passes page 0 and size 20 to
     * getLoginVideoList.
     */
    private int page = 0;
    private int size = 20;

    public void getLoginVideoList(int page, int size) {

        String userId = LoginUtil.getUserId(this);

        // With no stored user id, no request is sent and only a centered toast is shown.
        if (TextUtils.isEmpty(userId)) {

            T.showCenter("未登录");
            return;
        }
        // All values are sent as strings, e.g. page 0 and size 20 become "0" and "20".
        String param = Common.CreateJsonData(new String[]{"userId", userId},
                new String[]{"page", "" + page},
                new String[]{"size", "" + size});


        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getLoginVideoList, param, new OnHttpLinstener() {

            @Override
            public void onSuccess(int requestId, String result) {

                L.e("result:" + result);

            }

            @Override
            public void onFail(int requestId, String result) {

                // The failure text from the request is shown as a short toast with the application
                // context.
                T.showShort(getApplicationContext(), result);
            }

        }));

    }

    @Override
    public void onClick(View view) {

        // Views with any other id fall through the switch and do nothing.
        switch (view.getId()) {

            case R.id.txt_email:

                // The mail app is only opened from the listener handed to this dialog, not by the
                // click itself.
                final DialogMessageDouBtn emailDialog = DialogMessageDouBtn.newInstance(MineVideosActivity.this, "联系客服:support@mail.example，给客服邮箱发送邮件。");

                emailDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        sendTo("support@mail.example");

                    }
                });

                emailDialog.show();

                break;

            case R.id.txt_url:

                // Unlike the other two entries, the website opens at once with no confirmation
                // dialog.
                startUrl("http://www.site.example/");
                break;

            case R.id.txt_wx:

                final DialogMessage gongzhonghaoDialog = DialogMessage.newInstance(MineVideosActivity.this, "微信添加公众号:GoADGO,点击确定复制到粘贴板");

                gongzhonghaoDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        copyText(MineVideosActivity.this, "GoADGO");
                        T.showCenter("公众号已复制");

                    }
                });

                gongzhonghaoDialog.show();
                break;

            case R.id.bar_left:

                MineVideosActivity.this.finish();
                break;
        }
    }


    private void sendTo(String email) {
        // The mailto URI sets the recipient, the same address is also put in CC, and the subject
        // and body are fixed texts; the chooser lets the user pick a mail app.
        Uri uri = Uri.parse("mailto:" + email);
        String[] emails = {email};
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_CC, emails); // 抄送人
        intent.putExtra(Intent.EXTRA_SUBJECT, "这是邮件的主题部分"); // 主题
        intent.putExtra(Intent.EXTRA_TEXT, "这是邮件的正文部分"); // 正文
        startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
    }

    private void startUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }


    /**
     * 复制文本
     */
    public void copyText(Context context, String str) {

        // A null or empty string leaves the clipboard unchanged.
        if (!TextUtils.isEmpty(str)) {

            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            cm.setText(str);
        }
    }


}
