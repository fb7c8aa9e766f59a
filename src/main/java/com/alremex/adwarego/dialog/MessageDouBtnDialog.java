package com.alremex.adwarego.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alremex.adwarego.R;

/**
 * 提示信息
 * <p>
 * DialogFragment twin of DialogMessageDouBtn: title "提示", the message, cancel and OK. Only OK
 * runs the listener; both buttons close the dialog, and the back key is ignored. One instance can
 * be shown again after it was closed.
 */
public class MessageDouBtnDialog extends MessageDialog {

    public static MessageDouBtnDialog newInstance(String message) {
        return withMessage(new MessageDouBtnDialog(), message);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_message_double_btn;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back is consumed, so the user must pick a button. Other keys keep their default
        // handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return dialog;
    }
}
