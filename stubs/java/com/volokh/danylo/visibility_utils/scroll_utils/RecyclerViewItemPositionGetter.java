/** Replacement for list-visibility-utils' RecyclerViewItemPositionGetter: reads the visible item
 *  views of a RecyclerView through its LinearLayoutManager. */
package com.volokh.danylo.visibility_utils.scroll_utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewItemPositionGetter implements ItemsPositionGetter {
    private final LinearLayoutManager layoutManager;
    private final RecyclerView recyclerView;

    public RecyclerViewItemPositionGetter(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    @Override
    public View getChildAt(int index) {
        // Looked up by adapter position, since the RecyclerView's own child order may include
        // views laid out off screen.
        if (recyclerView.getLayoutManager() != layoutManager) {
            return null;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        return first == RecyclerView.NO_POSITION ? null : layoutManager.findViewByPosition(first + index);
    }

    @Override
    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }
}
