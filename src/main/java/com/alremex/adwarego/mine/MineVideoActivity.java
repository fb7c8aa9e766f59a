/*
 * Hosts two MineVideoNewFragment instances, created with 0 and 1, behind two tabs, and shows one
 * at a time in content_frame. A tab click updates the tab image and text selection, swaps the
 * fragment, and resets both fragments to model 0. Once the shown fragment has loaded, its data
 * size then decides whether the right bar button is visible. The right button toggles the current
 * fragment between model 0 ("管理") and 1 ("取消"), and the search button passes the typed keyword to
 * the current fragment. setRight and setKeyWord are public and change the button visibility and
 * the search text.
 */
package com.alremex.adwarego.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;

public class MineVideoActivity extends BaseFragmentActivity implements View.OnClickListener {

    TextView bar_right;
    MineVideoNewFragment doingFrag;
    MineVideoNewFragment historyFrag;

    /**
     * The active tab is marked with setSelected, and each tab's image and text are always changed
     * together.
     */
    View img_doing;
    View txt_doing;
    View img_history;
    View txt_history;
    private EditText edit_search;
    /** 关键字 */
    private String keyWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mine_video);
        initView();
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        bar_right = (TextView) findViewById(R.id.bar_right);
        bar_right.setText("管理");
        bar_right.setOnClickListener(this);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("我的视频");

        img_doing = findViewById(R.id.img_doing);
        txt_doing = findViewById(R.id.txt_doing);
        img_history = findViewById(R.id.img_history);
        txt_history = findViewById(R.id.txt_history);

        // Both fragments are created once here and reused on every tab switch.
        doingFrag = MineVideoNewFragment.newInstance(0);
        historyFrag = MineVideoNewFragment.newInstance(1);

        edit_search = (EditText) findViewById(R.id.edit_search);
        edit_search.addTextChangedListener(new TextWatcher() {
            /**
             * 编辑框的内容发生改变之前的回调方法
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            /**
             * 编辑框的内容正在发生改变时的回调方法
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            /**
             * 编辑框的内容改变以后的回调方法
             */
            @Override
            public void afterTextChanged(Editable s) {
                // Keeps keyWord current with every edit, even before btn_search is pressed.
                keyWord = edit_search.getText().toString();
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(this);
        // Starts on the doing tab, matching the fragment passed to switchContent next.
        img_doing.setSelected(true);
        txt_doing.setSelected(true);
        img_history.setSelected(false);
        txt_history.setSelected(false);
        switchContent(doingFrag, R.id.content_frame, "doing");

        // Runs after the first switch so both fragments start in model 0 and the right button
        // reads 管理.
        resetFrag();
    }

    /**
     * Both fragments are reset, not only the visible one, so any tab switch leaves model 1.
     */
    private void resetFrag() {
        doingFrag.setModel(0);
        historyFrag.setModel(0);
        bar_right.setText("管理");
    }

    /**
     * Only visibility changes here; the label is set by resetFrag and the right-button click.
     */
    public void setRight(boolean isEnable) {
        bar_right.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // mContent is cast without a check, so whatever it currently holds must be a
                // MineVideoNewFragment.
                keyWord = edit_search.getText().toString();
                ((MineVideoNewFragment) mContent).search(keyWord);
                break;
            case R.id.layout_doing:
                img_doing.setSelected(true);
                txt_doing.setSelected(true);
                img_history.setSelected(false);
                txt_history.setSelected(false);

                switchContent(doingFrag, R.id.content_frame, "doing");
                resetFrag();
                // Before the fragment reports loaded, the button's visibility is left unchanged;
                // once loaded, 0 items hide it and 1 or more show it.
                if (doingFrag.isLoaded()) {
                    if (doingFrag.getDataSize() == 0) {
                        setRight(false);
                    } else {
                        setRight(true);
                    }
                }
                break;
            case R.id.layout_history:
                img_doing.setSelected(false);
                txt_doing.setSelected(false);
                img_history.setSelected(true);
                txt_history.setSelected(true);
                switchContent(historyFrag, R.id.content_frame, "history");
                resetFrag();
                if (historyFrag.isLoaded()) {
                    if (historyFrag.getDataSize() == 0) {
                        setRight(false);
                    } else {
                        setRight(true);
                    }
                }
                break;
            case R.id.bar_left:
                finish();
                break;
            case R.id.bar_right:
                // Any model other than 0 switches back to 0 with the 管理 label.
                if (mContent != null) {
                    int model = ((MineVideoNewFragment) mContent).getModel();
                    if (model == 0) {
                        ((MineVideoNewFragment) mContent).setModel(1);
                        bar_right.setText("取消");
                    } else {
                        ((MineVideoNewFragment) mContent).setModel(0);
                        bar_right.setText("管理");
                    }
                }
                break;
        }
    }

    /**
     * setText fires the TextWatcher, which writes the same value back into keyWord; no search is
     * run here.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
        if (edit_search != null) {
            edit_search.setText(keyWord);
        }
    }
}
