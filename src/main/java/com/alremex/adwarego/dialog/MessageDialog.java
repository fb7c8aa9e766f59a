package com.alremex.adwarego.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alremex.adwarego.R;

/**
 * 提示信息
 * <p>
 * DialogFragment twin of DialogMessage: title "提示", the message and one OK button. It is made
 * without a Context (callers create it as a field), so it is shown with
 * show(FragmentManager, String).
 */
public class MessageDialog extends DialogFragment {

    private View.OnClickListener onClickListener;

    public static MessageDialog newInstance(String message) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyleBottom);
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_message, null);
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
        TextView title = (TextView) v.findViewById(android.R.id.title);
        if (title != null)
            title.setText("提示");
        TextView txt_message = (TextView) v.findViewById(R.id.txt_message);
        txt_message.setText(getArguments().getString("message"));
        v.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismiss, while the dialog is still showing.
                if (onClickListener != null)
                    onClickListener.onClick(v);
                dismiss();
            }
        });
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
