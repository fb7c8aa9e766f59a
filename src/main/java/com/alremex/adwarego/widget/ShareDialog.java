/*
 * Bottom, full-width share sheet for a video that sends it to several social targets through
 * UMShareUtil or copies its address. The Builder creates the UMShareUtil from the Activity.
 * initShareParams loads the title, text, address and image into it and stores both the address and
 * the video id, and create wires the sheet's entries. The WeChat entries share a fixed share page
 * with the video id appended, while the copy entry uses the stored url. Every entry and the
 * outside area close the sheet after acting.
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

public class ShareDialog extends Dialog {
    public ShareDialog(Context context, int theme) {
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
        /**
         * Appended as the id query value of the WeChat share address. Until initShareParams runs
         * it is null, and string concatenation then yields the text null.
         */
        String videoId = null;

        public Builder(Context context, UMShareListener shareListener) {
            this.context = context;
            this.umShareListener = shareListener;
            // Requires an Activity and is built once per Builder, so all dialogs from this Builder
            // share one set of share parameters.
            umShareUtil = new UMShareUtil((Activity) context);
        }


        public ShareDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ShareDialog dialog = new ShareDialog(context,
                    R.style.MyDialogStyleBottom);
            View layout = inflater.inflate(R.layout.share_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set content
            initView(dialog, layout);
            dialog.setContentView(layout);
            Window win = dialog.getWindow();
            // Zero decor padding and MATCH_PARENT width make the sheet full width once
            // setAttributes applies them.
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
            return dialog;
        }

        private void initView(final ShareDialog dialog, View layout) {
            layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // One listener serves every target. layout_outside matches no case, so it only
            // dismisses the sheet.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.layout_share_wx:
                            // The WeChat address is built from the fixed share page plus videoId,
                            // ignoring url; for example, id 42 ends the address in id=42. These
                            // entries call shareWX and shareWXCircle rather than the web variants.
                            umShareUtil.shareWX("http://www.sharesite.example/share.html?id=" + videoId);
                            break;
                        case R.id.layout_share_wxcircle:
                            umShareUtil.shareWXCircle("http://www.sharesite.example/share.html?id=" + videoId);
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
                    // Runs after any share or copy call, so the sheet closes regardless of the
                    // target's outcome.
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

        /**
         * The url passed here feeds initParams and the copy entry, while videoId feeds only the
         * WeChat entries. Both are stored and read at click time, so a later call also changes
         * dialogs already built from this Builder.
         */
        public Builder initShareParams(String title, String content, String url, String videoId, String imageUrl) {
            umShareUtil.initParams(url, imageUrl, title, content);
            // A null listener is skipped, which leaves UMShareUtil's listener untouched.
            if (umShareListener != null) {
                umShareUtil.setUMShareListener(umShareListener);
            }
            this.videoId = videoId;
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
