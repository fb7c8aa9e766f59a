package com.alremex.adwarego.widget;

import android.content.Context;
import android.view.View;

import com.alremex.adwarego.R;

/**
 * Bottom sheet to choose a video cover: btn_select_thumb (a frame of the video) and
 * btn_select_file (gallery) go to the caller's listener; otherwise as SelectPicDialog.
 */
public class SelectThumbDialog extends SelectPicDialog {

    public SelectThumbDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends SelectPicDialog.Builder {

        public Builder(Context context, View.OnClickListener itemsOnClick) {
            // 从视频中选取 / 从相册选择
            super(context, itemsOnClick, R.layout.dialog_select_thumb, R.id.btn_select_thumb, R.id.btn_select_file);
        }

        @Override
        public SelectThumbDialog create() {
            return build(new SelectThumbDialog(context, R.style.MyDialogStyleBottom));
        }
    }
}
