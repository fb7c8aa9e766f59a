/** Replacement for list-visibility-utils' ListItemsVisibilityCalculator: fed the list's scroll
 *  events, it decides which row is active. */
package com.volokh.danylo.visibility_utils.calculator;

import com.volokh.danylo.visibility_utils.scroll_utils.ItemsPositionGetter;

public interface ListItemsVisibilityCalculator {
    void onScrollStateIdle(ItemsPositionGetter itemsPositionGetter, int firstVisiblePosition,
                           int lastVisiblePosition);

    void onScroll(ItemsPositionGetter itemsPositionGetter, int firstVisibleItem,
                  int visibleItemCount, int scrollState);
}
