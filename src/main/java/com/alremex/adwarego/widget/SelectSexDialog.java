/*
 * Bottom, full-width two-position wheel for choosing a sex value, returned as the string form of
 * the wheel index. create builds the dialog through getDataPick, which also assigns wheel_sex.
 * setSex moves that wheel, so it works only after create. onSex reports index strings such as "0"
 * or "1", and setSex accepts those as well as the literal 男 and 女. A value reported earlier can
 * therefore be fed back in to preselect the wheel.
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

import com.alremex.adwarego.R;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.widget.wheelview.OnWheelScrollListener;
import com.alremex.adwarego.widget.wheelview.WheelView;
import com.alremex.adwarego.widget.wheelview.adapter.SexWheelAdapter;

public class SelectSexDialog extends Dialog {
    private static String TAG = SelectSexDialog.class.getSimpleName();

    public SelectSexDialog(Context context, int theme) {
        super(context, theme);
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here.
        this.setOwnerActivity((Activity) context);
    }

    public static class Builder {
        private Context context;
        private LayoutInflater inflater = null;
        private WheelView wheel_sex;
        /**
         * Read only when the confirm button is tapped, so it may be set before or after create.
         */
        private OnSexListener onSexListener;


        public Builder(Context context) {
            this.context = context;
        }

        public SelectSexDialog create() {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final SelectSexDialog dialog = new SelectSexDialog(context,
                    R.style.MyDialogStyleBottom);
            View layout = getDataPick(dialog);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set content
            dialog.setContentView(layout);
            Window win = dialog.getWindow();
            // Zero decor padding and MATCH_PARENT width make the dialog full width once
            // setAttributes applies them.
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
            return dialog;
        }

        public void setOnSexListener(OnSexListener onSexListener) {
            this.onSexListener = onSexListener;
        }

        /**
         * Must follow create, because wheel_sex is null until getDataPick runs. 男 selects 0 and 女
         * selects 1. Any other non-empty text is parsed with Common.getIntByStr; for example, "1"
         * selects position 1. Null or empty text leaves the wheel where it is.
         */
        public void setSex(String sex) {
            if (!TextUtils.isEmpty(sex)) {
                if ("男".equals(sex)) {
                    wheel_sex.setCurrentItem(0);
                } else if ("女".equals(sex)) {
                    wheel_sex.setCurrentItem(1);
                } else {
                    int sexInt = Common.getIntByStr(sex);
                    wheel_sex.setCurrentItem(sexInt);
                }
            }
        }

        /**
         * Both callbacks are empty; the choice is read from the wheel only on confirm.
         */
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        };

        private View getDataPick(final SelectSexDialog dialog) {
            View view = inflater.inflate(R.layout.dialog_wheel_sex_picker, null);
            wheel_sex = (WheelView) view.findViewById(R.id.wheel_sex);

            // The adapter is given 0 and 1, the same two positions that setSex targets.
            SexWheelAdapter sexWheelAdapter = new SexWheelAdapter(context, 0, 1);
            sexWheelAdapter.setLabel("");
            wheel_sex.setViewAdapter(sexWheelAdapter);
            // Non-cyclic, so the wheel stops at either end instead of wrapping from 1 back to 0.
            wheel_sex.setCyclic(false);
            wheel_sex.addScrollingListener(scrollListener);

            view.findViewById(R.id.btn_sure).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = wheel_sex.getCurrentItem();
                            if (onSexListener != null) {
                                // The index is sent as text, so position 1 is reported as "1", a
                                // form setSex accepts back.
                                onSexListener.onSex(index + "");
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
            wheel_sex.setVisibleItems(7);
            return view;
        }

    }

    public interface OnSexListener {
        void onSex(String sex);
    }


}
