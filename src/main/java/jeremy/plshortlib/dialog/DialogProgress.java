/*
 * A full-width bottom dialog with a progress bar and a cancel button, tied to an activity. show
 * and dismiss do anything only while that activity exists and is not finishing, and show ignores
 * calls while the dialog is already showing. setProgress posts the value to the progress view, so
 * background work can call it. The cancel button tells the listener first and then dismisses.
 */
package jeremy.plshortlib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jeremy.plshortlib.R;
import jeremy.plshortlib.view.MyProgress;

public class DialogProgress extends Dialog {
    private Activity act;

    @Override
    public void show() {
        if (isActLive()) {
            try {
                // Any exception thrown while showing the window is printed and swallowed rather
                // than passed to the caller.
                if (!isShowing()) super.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when an activity was given and it is not finishing.
     */
    public boolean isActLive() {
        return act != null && !act.isFinishing();
    }

    @Override
    public void dismiss() {
        if (isActLive() && isShowing()) {
            super.dismiss();
        }
    }

    public DialogProgress(Activity act) {
        super(act, R.style.MyDialogStyleBottom);
        setOwnerActivity(act);
        this.act = act;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_progress, null);
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView(this, layout);

        setContentView(layout);
        Window win = getWindow();
        // Clearing the decor padding and setting a MATCH_PARENT width let the layout span the
        // whole screen width.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        win.setAttributes(lp);
        // Neither the back key nor a touch outside closes the dialog, so only the cancel button or
        // a dismiss call closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initView(Dialog dialog, View layout) {
        // The standard title view may be absent, depending on the dialog style, so it is set only
        // when found.
        TextView tv_title = dialog.findViewById(android.R.id.title);
        if (tv_title != null) {
            tv_title.setText("请选择");
        }
        setDatas(layout);
    }

    /**
     * Set during construction. setProgress does nothing while it is null.
     */
    MyProgress mp_down;

    private void setDatas(View layout) {
        mp_down = layout.findViewById(R.id.mp_down);
        Button btn_cancel = layout.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog showing.
                if (onDialogProListener != null)
                    onDialogProListener.onCancel();
                DialogProgress.this.dismiss();
            }
        });
    }

    public void setProgress(final int progress) {
        if (mp_down != null)
            mp_down.post(new Runnable() {
                @Override
                public void run() {
                    mp_down.setProgress(progress);
                }
            });
    }

    /**
     * Optional. When it is null, cancel only dismisses the dialog.
     */
    OnDialogProListener onDialogProListener;

    public void setOnDialogProListener(OnDialogProListener onDialogProListener) {
        this.onDialogProListener = onDialogProListener;
    }

    public interface OnDialogProListener {
        void onCancel();
    }


}
