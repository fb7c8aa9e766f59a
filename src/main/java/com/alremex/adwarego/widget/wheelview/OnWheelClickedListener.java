package com.alremex.adwarego.widget.wheelview;

/**
 * Wheel item click listener interface.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     *
     * @param wheel the wheel view
     * @param item  the item index
     */
    void onItemClicked(WheelView wheel, int item);
}
