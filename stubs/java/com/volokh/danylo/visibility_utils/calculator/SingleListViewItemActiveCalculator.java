/** Replacement for list-visibility-utils' SingleListViewItemActiveCalculator: keeps one row
 *  active, the most visible of the rows on screen, and reports each change to a Callback. */
package com.volokh.danylo.visibility_utils.calculator;

import android.view.View;

import com.volokh.danylo.visibility_utils.items.ListItem;
import com.volokh.danylo.visibility_utils.scroll_utils.ItemsPositionGetter;

import java.util.List;

public class SingleListViewItemActiveCalculator implements ListItemsVisibilityCalculator {

    /** Told when a row becomes active and when the previously active row stops being so. */
    public interface Callback {
        void activateNewCurrentItem(ListItem item, View view, int position);

        void deactivateCurrentItem(ListItem item, View view, int position);
    }

    private final Callback callback;
    /** The caller's list itself, so later additions and removals are seen. */
    private final List<? extends ListItem> items;
    private ListItem activeItem;
    private int activePosition = -1;

    public SingleListViewItemActiveCalculator(Callback callback, List<? extends ListItem> items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void onScrollStateIdle(ItemsPositionGetter itemsPositionGetter, int firstVisiblePosition,
                                  int lastVisiblePosition) {
        pickMostVisible(itemsPositionGetter, firstVisiblePosition, lastVisiblePosition);
    }

    /** Also follows the most visible row while scrolling, so the active row is current at idle. */
    @Override
    public void onScroll(ItemsPositionGetter itemsPositionGetter, int firstVisibleItem,
                         int visibleItemCount, int scrollState) {
        pickMostVisible(itemsPositionGetter, firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
    }

    private void pickMostVisible(ItemsPositionGetter getter, int first, int last) {
        if (first < 0 || last < first) {
            return;
        }
        int childOffset = getter.getFirstVisiblePosition();
        int bestPosition = -1;
        View bestView = null;
        int bestPercents = 0;
        for (int position = first; position <= last && position < items.size(); position++) {
            View view = getter.getChildAt(position - childOffset);
            if (view == null || view.getHeight() == 0) {
                continue; // not laid out yet, so not visible
            }
            int percents = items.get(position).getVisibilityPercents(view);
            if (percents > bestPercents) { // the upper row wins a tie
                bestPercents = percents;
                bestPosition = position;
                bestView = view;
            }
        }
        if (bestPosition == -1) {
            return;
        }
        ListItem bestItem = items.get(bestPosition);
        if (bestItem == activeItem && bestPosition == activePosition) {
            return;
        }
        if (activeItem != null) {
            // The old row's view, if it is still on screen.
            View oldView = activePosition >= first && activePosition <= last
                    ? getter.getChildAt(activePosition - childOffset) : null;
            callback.deactivateCurrentItem(activeItem, oldView, activePosition);
        }
        activeItem = bestItem;
        activePosition = bestPosition;
        callback.activateNewCurrentItem(bestItem, bestView, bestPosition);
    }
}
