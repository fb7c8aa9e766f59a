/*
 * Shows a bottom, full-width wheel picker over a caller-supplied list and reports the chosen
 * index. The Builder stores the start position and the listener. create(list) stores the list,
 * builds the picker through getDataPick and sizes the window. Because getDataPick reads defultPos
 * while building, setDefult must be called before create, whereas the listener is read only when
 * the confirm button is tapped. Only the position is passed back, so the caller maps it onto its
 * own list.
 */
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
import com.alremex.adwarego.widget.wheelview.OnWheelScrollListener;
import com.alremex.adwarego.widget.wheelview.WheelView;
import com.alremex.adwarego.widget.wheelview.adapter.ListWheelAdapter;

import java.util.ArrayList;

public class SelectListDialog extends Dialog {
    private static String TAG = SelectListDialog.class.getSimpleName();

    public SelectListDialog(Context context, int theme) {
        super(context, theme);
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here.
        this.setOwnerActivity((Activity) context);
    }

    public static class Builder {
        private Context context;
        private LayoutInflater inflater = null;
        private WheelView wv;
        private OnListSelectListener onListSelectListener;
        /**
         * Held as a wildcard list so create can accept any element type. It is set by create and
         * read by getDataPick within the same call.
         */
        ArrayList<?> list;
        int defultPos;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call replaces list and wv on this Builder, so the Builder keeps only the wheel of
         * the most recently created dialog.
         */
        public <T> SelectListDialog create(ArrayList<T> list) {
            this.list = list;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final SelectListDialog dialog = new SelectListDialog(context,
                    R.style.MyDialogStyleBottom);
            View layout = getDataPick(dialog);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set content
            dialog.setContentView(layout);
            Window win = dialog.getWindow();
            // Zero decor padding plus MATCH_PARENT width makes the dialog fill the screen width;
            // the attributes apply only after setAttributes.
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
            return dialog;
        }

        public Builder setOnListSelectListener(
                OnListSelectListener onListSelectListener) {
            this.onListSelectListener = onListSelectListener;
            return this;
        }

        /**
         * Sets the index of the row shown first, 0 by default. It is applied only in getDataPick,
         * so a value set after create does not move an existing dialog's wheel.
         */
        public Builder setDefult(int defultPos) {
            this.defultPos = defultPos;
            return this;
        }

        /**
         * Both callbacks are empty; the selection is read straight from the wheel when confirm is
         * tapped, not tracked while scrolling.
         */
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        };

        private View getDataPick(final SelectListDialog dialog) {
            View view = inflater.inflate(R.layout.dialog_wheel_list_picker, null);
            wv = (WheelView) view.findViewById(R.id.wv);

            ListWheelAdapter adapter = new ListWheelAdapter(context, list);
            wv.setViewAdapter(adapter);
            // Non-cyclic, so scrolling stops at the first and last entries instead of wrapping
            // around.
            wv.setCyclic(false);
            wv.addScrollingListener(scrollListener);

            // 设置滚轮起始位置
            wv.setCurrentItem(defultPos);

            view.findViewById(R.id.btn_sure).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This is the wheel's position at the moment of confirmation. With no
                            // listener set, the dialog still closes but the choice is dropped.
                            int index = wv.getCurrentItem();
                            if (onListSelectListener != null) {
                                onListSelectListener.onSelect(index);
                            }
                            dialog.dismiss();
                        }
                    });
            view.findViewById(R.id.btn_cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

            // Sets how many rows the wheel shows at once.
            wv.setVisibleItems(7);
            return view;
        }

    }

    public interface OnListSelectListener {
        void onSelect(int pos);
    }


}
