package com.alremex.adwarego.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;

/**
 * 内置浏览器: opens an ad's or a text's link inside the app. The title bar shows the page title.
 */
public class AdvertisingDetailAct extends BaseActivity implements View.OnClickListener {
    private WebView web_view;
    private TextView bar_title;

    /**
     * The context may be the application's (links, push), so NEW_TASK is added outside an
     * Activity.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, AdvertisingDetailAct.class).putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertising_detail);
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        findViewById(R.id.bar_right).setVisibility(View.INVISIBLE);
        bar_title = (TextView) findViewById(R.id.bar_title);

        web_view = (WebView) findViewById(R.id.web_view);
        WebSettings settings = web_view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links followed in the page stay in this WebView instead of opening the system browser.
        web_view.setWebViewClient(new WebViewClient());
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                bar_title.setText(title);
            }
        });
        web_view.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Steps back through the pages visited here; the screen closes from the first one.
     */
    private void goBack() {
        if (web_view.canGoBack()) {
            web_view.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                goBack();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Detached and destroyed so the page stops its scripts and releases its memory.
        ((ViewGroup) web_view.getParent()).removeView(web_view);
        web_view.destroy();
        super.onDestroy();
    }
}
