package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** Replacement for baoyz SwipeMenu: the items of one row's swipe menu. */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
