package com.alremex.adwarego.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alremex.adwarego.R;

/**
 * 活动细则
 * <p>
 * Shows a title and a scrolling HTML text (the activity clause). OK runs the caller's listener
 * and closes the dialog; cancel only closes it.
 */
public class ClauseDialog extends MessageDialog {

    public static ClauseDialog newInstance(String title, String text, View.OnClickListener onClickListener) {
        ClauseDialog dialog = new ClauseDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        dialog.setArguments(args);
        dialog.onClickListener = onClickListener;
        return dialog;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_clause;
    }

    @Override
    protected void initView(View v) {
        TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
        txt_title.setText(getArguments().getString("title"));
        // The clause comes from the server as HTML; an activity without one shows no text.
        String text = getArguments().getString("text");
        TextView txt_content = (TextView) v.findViewById(R.id.txt_content);
        if (!TextUtils.isEmpty(text))
            txt_content.setText(Html.fromHtml(text));
        bindButtons(v);
    }
}
