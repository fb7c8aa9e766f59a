/*
 * Shows one of several server-hosted text documents, picked by the integer type extra that start
 * sets. onCreate reads the type, sets the title from getMyTitle, and asks getClause to fetch the
 * content. The content arrives as HTML inside the response's clauseInfo object and is rendered
 * into txt_intro.
 */
package com.alremex.adwarego.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 介绍
 */
public class IntroActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These values double as the type sent to the server, as decimal strings.
     */
    public static final int TYPE_REGISTER = 0;//注册条款
    public static final int TYPE_REPORT = 1;//举报规范
    public static final int TYPE_ABOUT = 2;//关于我们
    public static final int TYPE_UPLOAD = 3;//视频审核条例
    public static final int TYPE_WALLET = 4;//收入结算规则
    private TextView txt_intro;
    private int type;
    public static void start(Context context,int type) {
        context.startActivity(new Intent(context, IntroActivity.class).putExtra("type",type));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg );
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.INVISIBLE);

        TextView bar_title = (TextView) findViewById(R.id.bar_title);

        // A missing extra defaults to 0, which is TYPE_REGISTER.
        type = getIntent().getIntExtra("type",0);
        bar_title.setText(getMyTitle(type));
        txt_intro = (TextView) findViewById(R.id.txt_intro);
        // The int is turned into its decimal string, e.g. TYPE_ABOUT becomes "2".
        getClause(""+type);
    }



    private String getMyTitle(int type) {
        // Any type outside the five constants keeps this default title, while the request still
        // uses the unmatched number.
        String title = "注册条款";
        switch (type){
            case TYPE_REGISTER:
                title = "注册条款";
                break;
            case TYPE_REPORT:
                title = "举报规范";
                break;
            case TYPE_ABOUT:
                title = "关于我们";
                break;
            case TYPE_UPLOAD:
                title = "视频审核条例";
                break;
            case TYPE_WALLET:
                title = "收入结算规则";
                break;
        }
        return title;
    }

    /**
     * 查询条款
     *
     * @param type 条款类型，取值见 TYPE_ 常量
     */
    public void getClause(String type) {
        String json = Common.CreateJsonData(
                new String[][]{
                        {"type", type}
                });

        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getClause, json, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // A response without clauseInfo leaves the text view unchanged; a clauseInfo
                    // lacking clauseContent throws and is caught below.
                    if(obj.has("clauseInfo")){
                        JSONObject item = obj.getJSONObject("clauseInfo");
                        String sourceStr = item.getString("clauseContent");
                        // Html.fromHtml turns the markup into styled text, so tags in
                        // clauseContent appear as formatting rather than as raw text.
                        txt_intro.setText(Html.fromHtml(sourceStr));
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed, so the screen stays empty with no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String result) {
                T.showShort(getApplication(),result);
            }
        }));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bar_left:
                finish();
                break;
        }
    }
}
