package com.alremex.adwarego.mine.wallet.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alremex.adwarego.R;

/**
 * A one-pixel line_gray divider between the rows of the income and expense list: below every row
 * of the adapter except its last one.
 */
public class IncAndExpItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_HEIGHT = 1;

    private final MineIncAndExpAdapter adapter;
    private final Paint paint = new Paint();

    public IncAndExpItemDecoration(Context context, MineIncAndExpAdapter adapter) {
        this.adapter = adapter;
        paint.setColor(context.getResources().getColor(R.color.line_gray));
    }

    /**
     * The list shows no header rows, so a row's position in the RecyclerView is its position in
     * the adapter (the click handling of the screen relies on the same).
     */
    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        return position != RecyclerView.NO_POSITION && position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? DIVIDER_HEIGHT : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                int top = child.getBottom() + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + DIVIDER_HEIGHT, paint);
            }
        }
    }
}
