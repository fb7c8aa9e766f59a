/*
 * Bottom, full-width share sheet that sends a web page to several social targets through
 * UMShareUtil or copies its address. The Builder creates the UMShareUtil from the Activity when it
 * is constructed. initShareParams loads the title, text, address and image into it and stores the
 * address, and create wires the sheet's entries. initShareParams must run before the user taps an
 * entry, because the WeChat and copy entries read url from the Builder and the share listener is
 * attached only inside initShareParams. Every entry and the outside area close the sheet after
 * acting.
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
import com.alremex.adwarego.tools.UMShareUtil;
import com.umeng.socialize.UMShareListener;

public class ShareActDialog extends Dialog {
    public ShareActDialog(Context context, int theme) {
        super(context, theme);
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here.
        this.setOwnerActivity((Activity) context);
    }

    public static class Builder {
        private Context context;
        UMShareUtil umShareUtil;
        UMShareListener umShareListener;
        String url = null;

        public Builder(Context context, UMShareListener shareListener) {
            this.context = context;
            this.umShareListener = shareListener;
            // Also requires an Activity. It is built once per Builder, so every dialog from this
            // Builder shares the same share parameters.
            umShareUtil = new UMShareUtil((Activity) context);
        }


        public ShareActDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ShareActDialog dialog = new ShareActDialog(context,
                    R.style.MyDialogStyleBottom);
            View layout = inflater.inflate(R.layout.share_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set content
            initView(dialog, layout);
            dialog.setContentView(layout);
            Window win = dialog.getWindow();
            // Zero decor padding and MATCH_PARENT width stretch the sheet across the screen once
            // setAttributes applies them.
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
            return dialog;
        }

        private void initView(final ShareActDialog dialog, View layout) {
            layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // One listener serves every target. The WeChat entries pass the stored url, while
            // Sina, QQ and Qzone use what initParams stored. The copy entry goes through CopyText,
            // and layout_outside matches no case, so it only closes the sheet.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.layout_share_wx:
                            umShareUtil.shareWXWeb(url);
                            break;
                        case R.id.layout_share_wxcircle:
                            umShareUtil.shareWXCircleWeb(url);
                            break;
                        case R.id.layout_share_sina:
                            umShareUtil.shareSina();
                            break;
                        case R.id.layout_share_qq:
                            umShareUtil.shareQQ();
                            break;
                        case R.id.layout_share_qzone:
                            umShareUtil.shareQzone();
                            break;
                        case R.id.layout_copy:
                            CopyText(url);
                            break;
                    }
                    // Runs after any share or copy call, so the sheet closes even while the share
                    // action is still in progress.
                    dialog.dismiss();
                }
            };
            layout.findViewById(R.id.layout_share_wx).setOnClickListener(onClickListener);
            layout.findViewById(R.id.layout_share_wxcircle).setOnClickListener(onClickListener);
            layout.findViewById(R.id.layout_share_sina).setOnClickListener(onClickListener);
            layout.findViewById(R.id.layout_share_qq).setOnClickListener(onClickListener);
            layout.findViewById(R.id.layout_share_qzone).setOnClickListener(onClickListener);
            layout.findViewById(R.id.layout_copy).setOnClickListener(onClickListener);
            layout.findViewById(R.id.layout_outside).setOnClickListener(onClickListener);
        }

        public Builder initShareParams(String title, String content, String url, String imageUrl) {
            // initParams takes its arguments in a different order from this method: url and
            // imageUrl first, then title and content.
            umShareUtil.initParams(url, imageUrl, title, content);
            // A null listener is skipped, which leaves UMShareUtil's listener untouched.
            if (umShareListener != null) {
                umShareUtil.setUMShareListener(umShareListener);
            }
            // Stored on the Builder and read at click time, so a later call changes what the
            // WeChat and copy entries use, even in dialogs already created.
            this.url = url;
            return this;
        }

        /**
         * A null or empty url shows the failure text and copies nothing. Otherwise the url goes to
         * UMShareUtil.copyText and the success text is handed to T.showCenter.
         */
        public void CopyText(String url) {
            if (TextUtils.isEmpty(url)) {
                T.showCenter("复制失败");
            } else {
                umShareUtil.copyText(context, url);
                T.showCenter("复制成功，可以发给朋友们了。");
            }
        }

    }

}
