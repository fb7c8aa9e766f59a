/*
 * Builds a bottom-styled, full-width share dialog whose rows either pass the link to
 * UMSharePromotionUtil for a chosen platform or copy it to the clipboard. The Builder constructor
 * creates the share utility from its context, which must be an Activity. initShareParams stores
 * the title, summary and url in that utility and in the Builder. create inflates the layout, wires
 * every row through initView and sizes the window. Any tap on a platform, copy or outside row does
 * its action and then dismisses the dialog.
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
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.tools.UMSharePromotionUtil;
import com.umeng.socialize.UMShareListener;

/**
 * 选择分享平台
 */
public class SharePromotionDialog extends Dialog {

    /**
     * The context is cast to Activity here, so passing any other Context throws
     * ClassCastException.
     */
    public SharePromotionDialog(Context context, int theme) {
        super(context, theme);
        this.setOwnerActivity((Activity) context);
    }

    public static class Builder {
        private Context context;
        UMShareListener umShareListener;
        UMSharePromotionUtil umShareUtil;

        public Builder(Context context, UMShareListener shareListener) {
            this.context = context;
            this.umShareListener = shareListener;
            // The utility gets the same Activity cast, so the Builder shares the dialog's
            // requirement that the context be an Activity.
            umShareUtil = new UMSharePromotionUtil((Activity) context);
        }

        public SharePromotionDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final SharePromotionDialog dialog = new SharePromotionDialog(context, R.style.MyDialogStyleBottom);
            View layout = inflater.inflate(R.layout.share_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            initView(dialog, layout);
            dialog.setContentView(layout);
            Window win = dialog.getWindow();
            // Clears the decor view's padding so the full-width layout is not inset from the
            // window edges.
            win.getDecorView().setPadding(0, 0, 0, 0);
            //设置弹框占满这个window
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);

            return dialog;
        }

        private void initView(final SharePromotionDialog dialog, View layout) {
            layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // One listener serves all rows and picks the action by view id. It reads the url field
            // when the row is tapped, not when it is wired, so initShareParams may come after
            // create as long as it comes before a tap.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.layout_share_wx:
                            umShareUtil.shareWX(url);
                            break;
                        case R.id.layout_share_wxcircle:
                            umShareUtil.shareWXCircle(url);
                            break;
                        case R.id.layout_share_qq:
                            umShareUtil.shareQQ();
                            break;
                        case R.id.layout_share_qzone:
                            umShareUtil.shareQzone();
                            break;
                        case R.id.layout_share_sina:
                            umShareUtil.shareSina();
                            break;
                        case R.id.layout_copy:
                            CopyText(url);
                            break;
                    }
                    dialog.dismiss();
                }
            };
            layout.findViewById(R.id.layout_share_wx).setOnClickListener(listener);
            layout.findViewById(R.id.layout_share_wxcircle).setOnClickListener(listener);
            layout.findViewById(R.id.layout_share_sina).setOnClickListener(listener);
            layout.findViewById(R.id.layout_share_qq).setOnClickListener(listener);
            layout.findViewById(R.id.layout_share_qzone).setOnClickListener(listener);
            layout.findViewById(R.id.layout_copy).setOnClickListener(listener);
            // layout_outside has no case in the switch, so tapping it only dismisses the dialog.
            layout.findViewById(R.id.layout_outside).setOnClickListener(listener);
        }

        /**
         * Stays null until initShareParams runs, and in that case the copy row shows the failure
         * message.
         */
        String url = null;

        /**
         * Note the argument order: initParams takes url first, then title, then summary. A null
         * listener is skipped rather than set. The method returns the Builder so calls can be
         * chained before create.
         */
        public Builder initShareParams(String title, String summary, String url) {
            umShareUtil.initParams(url, title, summary);
            if (umShareListener != null) {
                umShareUtil.setUMShareListener(umShareListener);
            }
            this.url = url;
            return this;
        }

        /**
         * 复制链接
         */
        public void CopyText(String url) {
            // A null or empty url shows the failure text and returns early. Otherwise the text is
            // copied and the success text is shown.
            if (TextUtils.isEmpty(url)) {
                T.showCenter("复制失败");
                return;
            } else {
                umShareUtil.copyText(context, url);
            }
            T.showCenter("复制成功，可以发给朋友们了。");
        }

    }
}
