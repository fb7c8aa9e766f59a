/*
 * Builds a bottom-styled, full-width dialog that lets the user report a video under one of six
 * numbered reasons. The Builder holds the context and video id. create() inflates the layout,
 * wires its buttons through initView and sizes the window. Tapping a reason button sends the id
 * and reason number to the server on a pool thread through updateReportVideo, then closes the
 * dialog. The OnHttpLinstener callbacks therefore run after the dialog has already been dismissed.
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
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.T;

public class ReportDialog extends Dialog {

    public ReportDialog(Context context, int theme) {
        super(context, theme);
        // The context is cast to Activity, so passing any other kind of context, such as an
        // application context, throws ClassCastException here.
        this.setOwnerActivity((Activity) context);
    }

    public static class Builder {
        private Context context;
        private String videoId;

        public Builder(Context context, String videoId) {
            this.context = context;
            this.videoId = videoId;
        }

        public ReportDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ReportDialog dialog = new ReportDialog(context,
                    R.style.MyDialogStyleBottom);
            View layout = inflater.inflate(R.layout.dialog_report, null);
            // initView runs after this and before setContentView. It looks views up on the
            // inflated layout itself, so its lookups do not depend on which content the dialog
            // holds.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set content
            initView(dialog, layout);
            dialog.setContentView(layout);
            Window win = dialog.getWindow();
            // Clearing the decor padding and setting width to MATCH_PARENT lets the dialog span
            // the full screen width instead of the theme's inset window. The changed attributes
            // take effect only once they are written back with setAttributes.
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
            return dialog;
        }

        private void initView(final ReportDialog dialog, View layout) {
            layout.findViewById(R.id.btn_cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            // One listener serves all six reason buttons and the outside area. It maps the clicked
            // view id to a reason number; for example, btn_report_3 sends reportType 3.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_report_1:
                            updateReportVideo(videoId, 1);
                            break;
                        case R.id.btn_report_2:
                            updateReportVideo(videoId, 2);
                            break;
                        case R.id.btn_report_3:
                            updateReportVideo(videoId, 3);
                            break;
                        case R.id.btn_report_4:
                            updateReportVideo(videoId, 4);
                            break;
                        case R.id.btn_report_5:
                            updateReportVideo(videoId, 5);
                            break;
                        case R.id.btn_report_6:
                            updateReportVideo(videoId, 6);
                            break;
                    }
                    // Dismissal runs for every id. For layout_outside no case matches, so a tap
                    // outside the panel only closes the dialog and sends no request.
                    dialog.dismiss();
                }
            };
            layout.findViewById(R.id.btn_report_1).setOnClickListener(onClickListener);
            layout.findViewById(R.id.btn_report_2).setOnClickListener(onClickListener);
            layout.findViewById(R.id.btn_report_3).setOnClickListener(onClickListener);
            layout.findViewById(R.id.btn_report_4).setOnClickListener(onClickListener);
            layout.findViewById(R.id.btn_report_5).setOnClickListener(onClickListener);
            layout.findViewById(R.id.btn_report_6).setOnClickListener(onClickListener);
            layout.findViewById(R.id.layout_outside).setOnClickListener(onClickListener);
        }

        /**
         * Packs the id and reason as string pairs for Common.CreateJsonData. Concatenating with an
         * empty string turns problem 2 into "2" and a null videoId into the text null.
         */
        private void updateReportVideo(String videoId, int problem) {
            String params = Common.CreateJsonData(new String[][]{
                    {"videoId", "" + videoId}, {"reportType", "" + problem}});
            // The request runs on a ThreadPoolUtils worker, so this method returns at once and the
            // click handler can dismiss the dialog without waiting for the reply.
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.updateReportVideo, params, new OnHttpLinstener() {
                @Override
                public void onSuccess(int code, String str) {
                    T.showCenter("举报成功");
                }

                @Override
                public void onFail(int code, String str) {
                    // The str given to onFail is passed to T.showCenter unchanged, whereas success
                    // always passes the same fixed text.
                    T.showCenter(str);
                }

            }));
        }

    }

}
