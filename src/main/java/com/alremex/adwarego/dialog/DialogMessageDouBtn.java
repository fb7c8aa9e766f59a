/*
 * Shows a full-width message dialog with a confirm button and a cancel button. Construction
 * inflates the layout and wires both buttons, and each button runs its own optional listener and
 * then closes the dialog. The back key is consumed, so pressing it never closes this dialog. show
 * and dismiss do nothing once the owning activity is missing or finishing. setMessage can replace
 * the text after construction.
 */
package com.alremex.adwarego.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alremex.adwarego.R;

/**
 * 提示信息
 */

public class DialogMessageDouBtn extends Dialog {

    private Activity act;
    private String message;
    private View.OnClickListener onClickListener;
    /**
     * Called only from the cancel button, never through the Dialog cancel callbacks.
     */
    private View.OnClickListener onCancelListener;

    private TextView txt_message;

    public static DialogMessageDouBtn newInstance(Activity act,String message){
        return new DialogMessageDouBtn(act, R.style.MyDialogStyleBottom,message);
    }

    public DialogMessageDouBtn(Activity act, int theme,String message){
        super(act, theme);
        setOwnerActivity(act);
        this.act = act;
        this.message = message;
        init();
    }

    /**
     * Runs once from the constructor. It inflates and binds the layout, then sizes the window to
     * the parent width and to its content height.
     */
    private void init(){
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_message_double_btn, null);
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView(this, layout);
        setContentView(layout);
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    /**
     * Skipped when the owning activity is missing or finishing, so late calls are ignored.
     */
    @Override
    public void show() {
        if(isActLive()){
            super.show();
        }
    }

    public boolean isActLive(){
        if(act!=null&&!act.isFinishing()){
            return true;
        }
        return false;
    }

    @Override
    public void dismiss() {
        // The framework dismiss runs only when the activity is alive and the dialog is actually
        // showing.
        if(isActLive()){
            if(isShowing())
                super.dismiss();
        }
    }

    private void initView(Dialog dialog, View v) {
        TextView title = (TextView) dialog.findViewById(android.R.id.title);
        if(title!=null)
            title.setText("提示");
        txt_message = (TextView) v.findViewById(R.id.txt_message);
        txt_message.setText(message);
        TextView btn_sure = (TextView)  v.findViewById(R.id.btn_sure);
        // The confirm listener runs before dismiss, so it acts while the dialog is still open.
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener!=null)
                    onClickListener.onClick(v);
                dismiss();
            }
        });
        TextView btn_cancel = (TextView)  v.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onCancelListener!=null)
                    onCancelListener.onClick(v);
                dismiss();
            }
        });
        // Returning true for every back key event, both down and up, consumes it so the back key
        // cannot close the dialog. Other keys fall through to default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Takes a View click listener, so this overloads Dialog's own setOnCancelListener rather than
     * overriding it. Back presses never reach it.
     */
    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    /**
     * A null message is ignored. Otherwise the stored text is replaced, and the visible text is
     * updated by posting to the view, which runs the change on its UI thread.
     */
    public void setMessage(final String message) {
        if (message != null){
            this.message = message;
            if(txt_message!=null){
                txt_message.post(new Runnable() {
                    @Override
                    public void run() {
                        txt_message.setText(message);
                    }
                });
            }
        }
    }
}
