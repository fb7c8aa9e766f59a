package com.alremex.adwarego.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alremex.adwarego.R;

/**
 * 活动细则
 * <p>
 * Shows a title and a scrolling HTML text (the activity clause). OK runs the caller's listener
 * and closes the dialog; cancel only closes it.
 */
public class ClauseDialog extends DialogFragment {

    private View.OnClickListener onClickListener;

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
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyleBottom);
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_clause, null);
        initView(layout);
        dialog.setContentView(layout);
        Window win = dialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        return dialog;
    }

    private void initView(View v) {
        TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
        txt_title.setText(getArguments().getString("title"));
        // The clause comes from the server as HTML; an activity without one shows no text.
        String text = getArguments().getString("text");
        TextView txt_content = (TextView) v.findViewById(R.id.txt_content);
        if (!TextUtils.isEmpty(text))
            txt_content.setText(Html.fromHtml(text));
        v.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null)
                    onClickListener.onClick(v);
                dismiss();
            }
        });
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
