/*
 * Shows a full-width message dialog with one confirm button. The message is set when the dialog is
 * built and can be changed later through setMessage. The constructor inflates the layout and wires
 * the button before any show call. Tapping the button runs the optional click listener and then
 * closes the dialog. show and dismiss do nothing once the owning activity is missing or finishing.
 */
package com.alremex.adwarego.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

public class DialogMessage extends Dialog {

    private Activity act;
    private String message;
    private View.OnClickListener onClickListener;

    private TextView txt_message;

    /**
     * Builds the dialog with the bottom dialog style, and the message is written into the view
     * during construction.
     */
    public static DialogMessage newInstance(Activity act,String message){
        return new DialogMessage(act, R.style.MyDialogStyleBottom,message);
    }

    public DialogMessage(Activity act, int theme,String message){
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
        View layout = inflater.inflate(R.layout.dialog_message, null);
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView(this,layout);
        setContentView(layout);
        Window win = getWindow();
        // Zero decor padding removes the theme's inset, so the dialog spans the full width.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    private void initView(Dialog dialog, View v) {
        // The theme may not provide a title view, so the fixed title text is set only when one is
        // found.
        TextView title = (TextView) dialog.findViewById(android.R.id.title);
        if(title!=null)
            title.setText("提示");
        txt_message = (TextView) v.findViewById(R.id.txt_message);
        txt_message.setText(message);
        TextView btn_sure = (TextView)  v.findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, and the dialog closes after a tap whether or not a
                // listener is set.
                if(onClickListener!=null)
                    onClickListener.onClick(v);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        if(isActLive()){
            super.show();
        }
    }

    /**
     * True only when an activity was given and it is not finishing. show and dismiss both use this
     * as their gate.
     */
    public boolean isActLive(){
        if(act!=null&&!act.isFinishing()){
            return true;
        }
        return false;
    }

    @Override
    public void dismiss() {
        if(isActLive()){
            if(isShowing())
                super.dismiss();
        }
    }

    /**
     * Can be set before or after show, because the confirm handler reads the field only when it is
     * tapped.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * A null message is ignored. The text change is posted to the view's queue, so it runs on the
     * view's UI thread.
     */
    public void setMessage(final String message) {
        if (txt_message != null&&message!=null){
            this.message = message;
            txt_message.post(new Runnable() {
                @Override
                public void run() {
                    txt_message.setText(message);
                }
            });
        }
    }
}
