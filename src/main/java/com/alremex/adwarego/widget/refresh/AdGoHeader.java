package com.alremex.adwarego.widget.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alremex.adwarego.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header: shows "下拉刷新" while pulling, "松开刷新" once the pull is far enough,
 * a spinner with "正在刷新…" while refreshing and "刷新完成" at the end. It is given to a
 * PtrFrameLayout both as its header view and as a UI handler.
 */
public class AdGoHeader extends FrameLayout implements PtrUIHandler {

    private final ProgressBar progress;
    private final TextView text;

    public AdGoHeader(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_adgo_header, this);
        progress = (ProgressBar) findViewById(R.id.adgo_header_progress);
        text = (TextView) findViewById(R.id.adgo_header_text);
        show(false, "下拉刷新");
    }

    private void show(boolean refreshing, String state) {
        progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        // Position changes come on every move; the text is only replaced when it differs.
        if (!state.contentEquals(text.getText())) {
            text.setText(state);
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        show(false, "下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        show(false, "下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        show(true, "正在刷新…");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        show(false, "刷新完成");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // While the finger pulls, the text tells whether letting go now starts a refresh.
        if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            show(false, ptrIndicator.isOverOffsetToRefresh() ? "松开刷新" : "下拉刷新");
        }
    }
}
