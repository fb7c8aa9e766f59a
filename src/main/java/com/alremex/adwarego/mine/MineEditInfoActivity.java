/*
 * Edits one text value and hands it back to the caller as the "name" extra. The intent supplies
 * the title and the starting text. The title also picks a length limit, which a text watcher
 * enforces on every change and shows as a count.
 */
package com.alremex.adwarego.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;
import com.alremex.adwarego.tools.EmojiUtil;
import com.alremex.adwarego.tools.T;

public class MineEditInfoActivity extends BaseActivity implements OnClickListener {
    private EditText edit_name;
    private TextView txt_size;
    /**
     * Limit in chars: 10 or 30 for the two titles checked below, 20 for any other title, including
     * a missing one.
     */
    private int size = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mineeditinfo);
        initView();
    }

    private void initView() {
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        String title = getIntent().getStringExtra("title");
        bar_title.setText(TextUtils.isEmpty(title) ? "修改信息" : title);
        String hint = getIntent().getStringExtra("hint");
        txt_size = (TextView) findViewById(R.id.txt_size);

        edit_name = (EditText) findViewById(R.id.edit_name);
        if ("地区".equals(title)||"职业".equals(title)) {
            EmojiUtil.DeleteEmoji(edit_name);
        }
        if ("昵称".equals(title)) {
            size = 10;
        } else if ("职业".equals(title)) {
            size = 30;
        } else {
            size = 20;
        }
        txt_size.setText("0/"+size);
        // The watcher is attached before the starting text is set, so that text is counted and
        // trimmed to the limit just like typed input.
        edit_name.addTextChangedListener(mTextWatcher);
        edit_name.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes Enter key events; editor actions that arrive with no key event return
                // false and keep their default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        edit_name.setText(TextUtils.isEmpty(hint) ? "" : hint);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            int nSelStart = edit_name.getSelectionStart();
            int nSelEnd = edit_name.getSelectionEnd();
            boolean nOverMaxLength = false;
            if (s.length() > size) {
                nOverMaxLength = true;
            }
            if (nOverMaxLength == true) {
                T.showCenter("最多输入" + size + "个字符");
                // Removes the characters over the limit just before the cursor, which drops what
                // was just typed or pasted past it. For example, with size 10 and an 11th char
                // typed at the end, indices 10 to 11 are deleted. With the cursor not past them
                // (a long initial text), the end is cut off.
                int over = s.length() - size;
                if (nSelEnd >= over) s.delete(nSelEnd - over, nSelEnd);
                else s.delete(size, s.length());
                // The delete above and this call re-run the watcher. By then the text is within
                // the limit, so the nested run only updates the counter.
                edit_name.setTextKeepState(s);
            }
            txt_size.setText(s.length()+"/"+size);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bar_left:
            finish();
            break;
        // Returns the current text, which may be empty, with RESULT_OK; leaving through bar_left
        // sets no result data.
        case R.id.bar_right:
            String name = edit_name.getText().toString();
            Intent intent = new Intent();
            intent.putExtra("name", name);
            setResult(RESULT_OK, intent);
            finish();
            break;
        case R.id.btn_clear:
            edit_name.setText("");
            break;
        }
    }

}
