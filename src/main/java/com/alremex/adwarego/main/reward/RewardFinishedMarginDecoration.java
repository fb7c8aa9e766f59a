package com.alremex.adwarego.main.reward;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alremex.adwarego.R;

/**
 * Spacing of the video grids (GridLayoutManager): the same gap between columns and below each
 * row, none at the left and right edges, so the cells keep equal widths.
 */
public class RewardFinishedMarginDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public RewardFinishedMarginDecoration(Context context) {
        space = context.getResources().getDimensionPixelSize(R.dimen.dp_4);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        // Each cell gives up the same width in total: with 2 columns, the left cell keeps half the
        // gap on its right and the right cell half on its left.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        outRect.bottom = space;
    }
}
