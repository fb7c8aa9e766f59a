package com.alremex.adwarego.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alremex.adwarego.R;

/**
 * Bottom sheet to get a picture: btn_take_photo (camera) and btn_pick_photo (gallery) go to the
 * caller's listener, which tells them apart by view id and dismisses the sheet itself. Cancel and
 * the area above the sheet only close it. The constructor cast needs an Activity context.
 */
public class SelectPicDialog extends Dialog {

    public SelectPicDialog(Context context, int theme) {
        super(context, theme);
        this.setOwnerActivity((Activity) context);
    }

    public static class Builder {
        protected final Context context;
        private final View.OnClickListener itemsOnClick;
        private final int layoutRes;
        private final int firstId;
        private final int secondId;

        public Builder(Context context, View.OnClickListener itemsOnClick) {
            // 拍照 / 从相册选择
            this(context, itemsOnClick, R.layout.dialog_select_pic, R.id.btn_take_photo, R.id.btn_pick_photo);
        }

        /**
         * A sheet of the given layout whose two choices, by id, go to the listener.
         */
        protected Builder(Context context, View.OnClickListener itemsOnClick, int layoutRes, int firstId, int secondId) {
            this.context = context;
            this.itemsOnClick = itemsOnClick;
            this.layoutRes = layoutRes;
            this.firstId = firstId;
            this.secondId = secondId;
        }

        public SelectPicDialog create() {
            return build(new SelectPicDialog(context, R.style.MyDialogStyleBottom));
        }

        protected <D extends SelectPicDialog> D build(final D dialog) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(layoutRes, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.findViewById(firstId).setOnClickListener(itemsOnClick);
            layout.findViewById(secondId).setOnClickListener(itemsOnClick);
            View.OnClickListener close = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            };
            layout.findViewById(R.id.btn_cancel).setOnClickListener(close);
            layout.findViewById(R.id.layout_outside).setOnClickListener(close);
            dialog.setContentView(layout);
            Window win = dialog.getWindow();
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
            return dialog;
        }
    }
}
