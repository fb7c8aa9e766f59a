/*
 * Bottom, full-width action menu for a playing video with collect, report, delete and cancel
 * entries. The constructor builds the whole view through init, so the dialog is ready as soon as
 * createDialog or the constructor returns. The collect, report and delete buttons all go to the
 * single listener supplied by the caller, which tells them apart by view id. Cancel and the
 * outside area close the dialog here. setCollectionText and setDeleteEnable adjust the menu after
 * construction.
 */
package com.alremex.adwarego.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.alremex.adwarego.R;

public class SelectPlayMenuDialog extends Dialog {

    Button btn_collection;
    Button btn_report;
    Button btn_cancel;
    private View layout_delete;

    private Context context;
    private View.OnClickListener itemsOnClick;


    public static SelectPlayMenuDialog createDialog(Context context, View.OnClickListener itemsOnClick) {
        return new SelectPlayMenuDialog(context,
                R.style.MyDialogStyleBottom, itemsOnClick);
    }

    public SelectPlayMenuDialog(Context context, int theme, View.OnClickListener itemsOnClick) {
        super(context, theme);
        // The context is cast to Activity and is also kept for inflating the layout in init, so it
        // must be an Activity.
        this.setOwnerActivity((Activity) context);
        this.context = context;
        this.itemsOnClick = itemsOnClick;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_play_menu, null);
        // The layout must be added before initView, because initView looks the buttons up with
        // dialog.findViewById, which searches only the dialog's current content.
        this.addContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        initView(this, layout);
        this.setContentView(layout);
        Window win = this.getWindow();
        // Zero decor padding and MATCH_PARENT width stretch the menu across the screen;
        // setAttributes is what applies them.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    public void setCollectionText(final String text) {
        // Empty or null text leaves the label unchanged. Posting the update runs it on the
        // button's UI thread, so this method can be called from a background callback.
        if (!TextUtils.isEmpty(text) && btn_collection != null) {
            btn_collection.post(new Runnable() {
                @Override
                public void run() {
                    btn_collection.setText(text);
                }
            });
        }
    }

    private void initView(final SelectPlayMenuDialog dialog, View layout) {
        btn_collection = (Button) dialog.findViewById(R.id.btn_collection);
        btn_report = (Button) dialog.findViewById(R.id.btn_report);
        btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        layout_delete = dialog.findViewById(R.id.layout_delete);
        View btn_delete = dialog.findViewById(R.id.btn_delete);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 为按钮绑定点击事件监听器
        btn_collection.setOnClickListener(itemsOnClick);
        // Unlike cancel and the outside area, these three buttons do not dismiss the dialog;
        // itemsOnClick must do that if the menu should close.
        btn_report.setOnClickListener(itemsOnClick);
        btn_delete.setOnClickListener(itemsOnClick);
        layout.findViewById(R.id.layout_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * GONE removes the delete row from the layout so the menu shrinks, rather than leaving an
     * empty gap as INVISIBLE would.
     */
    public void setDeleteEnable(boolean isEnable) {
        if (isEnable) {
            layout_delete.setVisibility(View.VISIBLE);
        } else {
            layout_delete.setVisibility(View.GONE);
        }
    }
}
