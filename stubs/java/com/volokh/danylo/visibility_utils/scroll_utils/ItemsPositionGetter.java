/** Replacement for list-visibility-utils' ItemsPositionGetter: gives the calculator the on-screen
 *  item views, counted as in a ListView (child 0 is the first visible position). */
package com.volokh.danylo.visibility_utils.scroll_utils;

import android.view.View;

public interface ItemsPositionGetter {
    /** The view of the item at getFirstVisiblePosition() + index, or null if it is not laid out. */
    View getChildAt(int index);

    int getFirstVisiblePosition();
}
