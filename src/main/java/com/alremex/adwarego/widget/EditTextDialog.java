package com.alremex.adwarego.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.alremex.adwarego.R;

/**
 * Bottom input bar for a short text such as a comment reply. The keyboard opens with the sheet;
 * btn_send hands the typed text, unchecked, to OnEditListener and closes the sheet. The area
 * above the bar only closes it. The constructor cast needs an Activity context.
 */
public class EditTextDialog extends Dialog {

    public EditTextDialog(Context context, int theme) {
        super(context, theme);
        this.setOwnerActivity((Activity) context);
    }

    public static class Builder {
        private Context context;
        private OnEditListener onEditListener;

        public Builder(Context context, OnEditListener onEditListener) {
            this.context = context;
            this.onEditListener = onEditListener;
        }

        public EditTextDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final EditTextDialog dialog = new EditTextDialog(context,
                    R.style.MyDialogStyleBottom);
            View layout = inflater.inflate(R.layout.dialog_edit_text, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            initView(dialog, layout);
            dialog.setContentView(layout);
            Window win = dialog.getWindow();
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
            // The keyboard shows with the dialog and the bar is pushed up above it.
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            return dialog;
        }

        private void initView(final EditTextDialog dialog, View layout) {
            final EditText edit_content = (EditText) layout.findViewById(R.id.edit_content);
            edit_content.requestFocus();
            layout.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty or too long text is left to the listener to reject.
                    if (onEditListener != null)
                        onEditListener.onEdit(edit_content.getText().toString());
                    dialog.dismiss();
                }
            });
            layout.findViewById(R.id.layout_outside).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Receives the text as typed when send is tapped.
     */
    public interface OnEditListener {
        void onEdit(String text);
    }
}
