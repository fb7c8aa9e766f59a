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
 * show(FragmentManager, String). Subclasses give another layout and fill it in initView.
 */
public class MessageDialog extends DialogFragment {

    protected View.OnClickListener onClickListener;

    public static MessageDialog newInstance(String message) {
        return withMessage(new MessageDialog(), message);
    }

    protected static <D extends MessageDialog> D withMessage(D dialog, String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    protected int getLayout() {
        return R.layout.dialog_message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyleBottom);
        View layout = LayoutInflater.from(getActivity()).inflate(getLayout(), null);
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

    protected void initView(View v) {
        TextView title = (TextView) v.findViewById(android.R.id.title);
        if (title != null)
            title.setText("提示");
        TextView txt_message = (TextView) v.findViewById(R.id.txt_message);
        txt_message.setText(getArguments().getString("message"));
        bindButtons(v);
    }

    /**
     * OK runs the caller's listener, read on each click, while the dialog is still showing, then
     * closes it; cancel, where the layout has one, only closes it.
     */
    protected void bindButtons(View v) {
        v.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null)
                    onClickListener.onClick(v);
                dismiss();
            }
        });
        View btn_cancel = v.findViewById(R.id.btn_cancel);
        if (btn_cancel != null) {
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
