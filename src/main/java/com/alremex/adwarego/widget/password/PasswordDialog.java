/*
 * Builds a bottom-styled, full-width dialog around a PasswordView. When input finishes, the
 * password goes to the Builder's callback, then the view is cleared and the dialog dismissed. The
 * cancel icon and the outside area clear the view and dismiss the dialog without calling the
 * callback. The forget text opens CheckAlipayInfoActivity and leaves the dialog open. The context
 * must be an Activity, because both the dialog and the forget action use it that way.
 */
package com.alremex.adwarego.widget.password;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alremex.adwarego.R;
import com.alremex.adwarego.common.CheckAlipayInfoActivity;

/**
 * 输入密码
 */
public class PasswordDialog extends Dialog {

    public PasswordDialog(Context context, int theme) {
        super(context, theme);
        // Casts the context to Activity, so any other Context throws ClassCastException.
        this.setOwnerActivity((Activity) context);
    }

    public static class Builder {
        private Context context;
        /**
         * It is called without a null check, so it must be non-null by the time input finishes.
         */
        private OnPasswordInputFinish onPasswordInputFinish;

        public Builder(Context context, OnPasswordInputFinish onPasswordInputFinish) {
            this.context = context;
            this.onPasswordInputFinish = onPasswordInputFinish;
        }

        public PasswordDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final PasswordDialog dialog = new PasswordDialog(context, R.style.MyDialogStyleBottom);
            View layout = inflater.inflate(R.layout.dialog_password, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            initView(dialog, layout);
            dialog.setContentView(layout);
            Window win = dialog.getWindow();
            win.getDecorView().setPadding(0, 0, 0, 0);
            //设置弹框占满这个window
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);

            return dialog;
        }

        private void initView(final PasswordDialog dialog, View layout) {
            final PasswordView password_draw = (PasswordView) layout.findViewById(R.id.password_draw);
            password_draw.setOnFinishInput(new OnPasswordInputFinish() {
                @Override
                public void inputFinish(String pwd) {
                    // The callback receives the password before clearData runs. Clearing the view
                    // before dismissing means the dialog shows an empty input if it is shown
                    // again.
                    onPasswordInputFinish.inputFinish(pwd);
                    password_draw.clearData();
                    dialog.dismiss();
                }
            });

            View.OnClickListener cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    password_draw.clearData();
                    dialog.dismiss();
                }
            };
            password_draw.getCancelImageView().setOnClickListener(cancelListener);
            password_draw.getForgetTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is not dismissed here, so it is still showing when the user
                    // returns.
                    CheckAlipayInfoActivity.start(context);
                }
            });
            layout.findViewById(R.id.layout_outside).setOnClickListener(cancelListener);
        }

    }
}
