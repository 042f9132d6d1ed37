package com.baoyz.swipemenulistview;

/**
 * Stand-in for the swipe-menu list's menu creator (outside code that no registry serves): fills
 * the menu of each row.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
