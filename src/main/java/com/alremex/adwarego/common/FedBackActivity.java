/*
 * Collects free-text feedback and posts it with the user id. A TextWatcher on the input trims text
 * beyond Config.TEXT_MAX_FED and strips any newly typed run of characters that EmojiUtil flags.
 * The watcher relies on values recorded in beforeTextChanged to locate what afterTextChanged
 * should inspect. The submit button sends the current text through feedback and closes the screen
 * on success.
 */
package com.alremex.adwarego.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.Config;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.EmojiUtil;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;

/**
 *反馈建议
 */
public class FedBackActivity extends BaseActivity implements View.OnClickListener {

       private EditText edit_fed;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FedBackActivity.class));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fedback);
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg );
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.INVISIBLE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("反馈问题或建议" );
        edit_fed = (EditText) findViewById(R.id.edit_fed);
        edit_fed.addTextChangedListener(mTextWatcher);
    }
    private TextWatcher mTextWatcher = new TextWatcher() {
        // Text length and cursor position are captured just before each edit; afterTextChanged
        // uses them to find the inserted characters.
        int beforeLen = 0;
        int location = 0;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeLen = s.length();
            location = edit_fed.getSelectionStart();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //最多输入200个字符
            int nSelStart, nSelEnd;
            nSelStart = edit_fed.getSelectionStart();
            nSelEnd = edit_fed.getSelectionEnd();
            // On overflow, the character just before the cursor up to the selection end is deleted
            // (the most recently typed one), and the toast reports the limit.
            boolean nOverMaxLength = (s.length() > Config.TEXT_MAX_FED) ;
            if (nOverMaxLength) {
                T.showCenter("最多输入200个字符");
                s.delete(nSelStart - 1, nSelEnd);
                edit_fed.setTextKeepState(s);
            }

            //屏蔽emoji表情
            int afterLen = s.length();
            // Example: with 10 characters and the cursor at 5, typing 2 gives afterLen 12 and len
            // 2, so characters 5 to 7 are checked. Deletions or replacements that do not grow the
            // text give len of zero or less and are not checked.
            int len = afterLen-beforeLen; //这次改变了几个字符
            if(len>0){
                CharSequence str = s.subSequence(location,location+len);
                L.e("str:"+str);
                if(EmojiUtil.containsEmoji(str.toString())){
                    // Removes the whole inserted run, not only the emoji, then puts the cursor
                    // back where the insertion began.
                    s.delete(location, location + len);
                    edit_fed.setText(s);
                    edit_fed.setSelection(location);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bar_left:
                finish();
                break;
            case R.id.btn_submit://提交
                // Sent without length or emptiness checks beyond what the watcher already enforced
                // while typing.
                String fed = edit_fed.getText().toString();
                feedback(fed);

                break;
        }
    }
    /**
     * 反馈
     */
    public void feedback(String feedbackContent) {
        String userId = LoginUtil.getUserIdOrLogin(getApplicationContext());
        // A null id means no request is made; an empty id is still sent.
        if(userId!=null){
            String data = Common.CreateJsonData(
                    new String[] {"userId",userId},
                    new String[] {"feedbackContent",feedbackContent}
            );
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.feedback, data, new OnHttpLinstener() {
                @Override
                public void onSuccess(int code, String result) {
                    T.showShort(getApplicationContext(),"反馈成功");
                    finish();
                }

                @Override
                public void onFail(int code, String result) {
                    // A fixed message is shown, and the entered text stays in place for a retry.
                    T.showShort(getApplicationContext(),"反馈失败");

                }
            }));
        }


    }

}
