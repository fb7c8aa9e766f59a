package com.baoyz.swipemenulistview;

/** Replacement for baoyz SwipeMenuCreator: the app fills each row's menu here. */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
