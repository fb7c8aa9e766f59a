/** Replacement for list-visibility-utils' ListItem: a list row that reports how much of its view
 *  is on screen and is told when it becomes or stops being the active row. */
package com.volokh.danylo.visibility_utils.items;

import android.view.View;

public interface ListItem {
    /** How much of view is visible, 0 to 100. */
    int getVisibilityPercents(View view);

    void setActive(View newActiveView, int newActiveViewPosition);

    void deactivate(View currentView, int position);
}
