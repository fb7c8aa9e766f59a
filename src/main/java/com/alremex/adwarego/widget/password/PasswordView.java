/*
 * Builds a six-box password entry with its own number pad, both created in code after the layout
 * is inflated. Each key tap goes through onKey, which edits the one StringBuilder of digits and
 * then redraws every box through showBoxes, so the boxes only ever show dots or nothing. Reaching
 * six digits calls the listener set through setOnFinishInput; the digits are not cleared then, so
 * the caller uses clearData to start over. The cancel and forget views are only handed out here,
 * with no listeners set on them.
 */
package com.alremex.adwarego.widget.password;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.tools.DensityUtil;

/**
 * 提现密码输入: six digit boxes filled from its own number pad. The sixth digit hands the whole
 * password to the OnPasswordInputFinish listener.
 */
public class PasswordView extends LinearLayout {
    private static final int PASSWORD_LENGTH = 6;
    /** Pad order, row by row; "" is the blank key, "删除" removes the last digit. */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};

    private final TextView[] boxes = new TextView[PASSWORD_LENGTH];
    /**
     * Holds the entered digits; onKey keeps its length between 0 and PASSWORD_LENGTH.
     */
    private final StringBuilder password = new StringBuilder();
    private final ImageView img_password_cancel;
    private final TextView txt_password_forget;
    private OnPasswordInputFinish onPasswordInputFinish;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below need this step first.
        LayoutInflater.from(context).inflate(R.layout.layout_password_view, this, true);
        img_password_cancel = (ImageView) findViewById(R.id.img_password_cancel);
        txt_password_forget = (TextView) findViewById(R.id.txt_password_forget);
        initBoxes((LinearLayout) findViewById(R.id.layout_password_boxes));
        initKeys((LinearLayout) findViewById(R.id.layout_password_keys));
    }

    private void initBoxes(LinearLayout layout) {
        int size = DensityUtil.dip2px(getContext(), 40);
        int margin = DensityUtil.dip2px(getContext(), 4);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView box = new TextView(getContext());
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setTextColor(getResources().getColor(R.color.text_dark));
            GradientDrawable border = new GradientDrawable();
            border.setColor(getResources().getColor(R.color.White));
            // Math.max keeps the stroke at least 1 px where 1 dp would round down to 0.
            border.setStroke(Math.max(1, DensityUtil.dip2px(getContext(), 1)),
                    getResources().getColor(R.color.line_gray));
            box.setBackground(border);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin * 2, margin, 0);
            layout.addView(box, lp);
            boxes[i] = box;
        }
    }

    private void initKeys(LinearLayout layout) {
        int keyHeight = DensityUtil.dip2px(getContext(), 52);
        // A 1 px gap left above each row and before each key after the first.
        int line = 1;
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // A new row starts every three keys: the 12 keys give four rows, the last being blank,
            // 0 and 删除.
            if (i % 3 == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowLp = new LayoutParams(LayoutParams.MATCH_PARENT, keyHeight);
                rowLp.topMargin = line;
                layout.addView(row, rowLp);
            }
            final String key = KEYS[i];
            TextView keyView = new TextView(getContext());
            keyView.setGravity(Gravity.CENTER);
            keyView.setText(key);
            keyView.setTextColor(getResources().getColor(R.color.text_dark));
            // Only one-character keys count as digits; the blank key (length 0) and 删除 (length 2)
            // get smaller text and the grey background.
            boolean digit = key.length() == 1;
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, digit ? 24 : 16);
            keyView.setBackgroundColor(getResources().getColor(digit ? R.color.White : R.color.bg_gray));
            // The blank key gets no listener, so tapping it does nothing.
            if (!key.isEmpty()) {
                keyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(key);
                    }
                });
            }
            // Width 0 with weight 1 splits each row evenly among its three keys.
            LayoutParams keyLp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            if (i % 3 != 0) {
                keyLp.leftMargin = line;
            }
            row.addView(keyView, keyLp);
        }
    }

    private void onKey(String key) {
        // Only 删除 reaches here with a length other than 1, since the blank key has no listener.
        if (key.length() != 1) {
            // 删除
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
                showBoxes();
            }
            return;
        }
        // Digits past the sixth are ignored, so the listener cannot fire twice without a delete or
        // clearData first.
        if (password.length() >= PASSWORD_LENGTH) {
            return;
        }
        password.append(key);
        showBoxes();
        // Fires when the sixth digit arrives; deleting one and typing again fires it once more.
        if (password.length() == PASSWORD_LENGTH && onPasswordInputFinish != null) {
            onPasswordInputFinish.inputFinish(password.toString());
        }
    }

    /** Each entered digit shows as a dot in its box. */
    private void showBoxes() {
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // With three digits entered, boxes 0 to 2 show a dot and boxes 3 to 5 are emptied.
            boxes[i].setText(i < password.length() ? "●" : "");
        }
    }

    public void setOnFinishInput(OnPasswordInputFinish onPasswordInputFinish) {
        this.onPasswordInputFinish = onPasswordInputFinish;
    }

    /**
     * 清空已输入的密码
     */
    public void clearData() {
        password.setLength(0);
        showBoxes();
    }

    /** The close button at the top left. */
    public ImageView getCancelImageView() {
        return img_password_cancel;
    }

    /** The "忘记密码?" link. */
    public TextView getForgetTextView() {
        return txt_password_forget;
    }
}
