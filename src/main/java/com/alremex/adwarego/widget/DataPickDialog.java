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
import android.widget.DatePicker;

import com.alremex.adwarego.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom-sheet date picker for the birthday. The confirmed date is reported as "yyyy-MM-dd", for
 * example "1990-03-05". The constructor cast needs an Activity context.
 */
public class DataPickDialog extends Dialog {

    public DataPickDialog(Context context, int theme) {
        super(context, theme);
        this.setOwnerActivity((Activity) context);
    }

    public static class Builder {
        private Context context;
        private DatePicker date_picker;
        private OnBirthdayListener onBirthdayListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Must run before setBirthday, since the picker only exists once the view is built. The
         * listener is read on confirm, so it may be set after this.
         */
        public DataPickDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final DataPickDialog dialog = new DataPickDialog(context,
                    R.style.MyDialogStyleBottom);
            View layout = getDataPick(inflater, dialog);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            Window win = dialog.getWindow();
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
            return dialog;
        }

        public void setOnBirthdayListener(OnBirthdayListener onBirthdayListener) {
            this.onBirthdayListener = onBirthdayListener;
        }

        /**
         * Moves the picker to a "yyyy-MM-dd" date. Empty or unreadable text leaves the picker where
         * it is (today when nothing was set yet).
         */
        public void setBirthday(String birthday) {
            if (!TextUtils.isEmpty(birthday)) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday));
                    date_picker.updateDate(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        private View getDataPick(LayoutInflater inflater, final DataPickDialog dialog) {
            View view = inflater.inflate(R.layout.dialog_date_picker, null);
            date_picker = (DatePicker) view.findViewById(R.id.date_picker);

            view.findViewById(R.id.btn_sure).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing focus commits a value still being typed into a spinner.
                            date_picker.clearFocus();
                            if (onBirthdayListener != null) {
                                // Months are 0-based in DatePicker, hence the +1.
                                onBirthdayListener.onBirthday(String.format(Locale.CHINA, "%04d-%02d-%02d",
                                        date_picker.getYear(), date_picker.getMonth() + 1,
                                        date_picker.getDayOfMonth()));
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
            return view;
        }
    }

    /**
     * Receives the confirmed date as "yyyy-MM-dd", and only when a listener was set.
     */
    public interface OnBirthdayListener {
        void onBirthday(String birthday);
    }
}
