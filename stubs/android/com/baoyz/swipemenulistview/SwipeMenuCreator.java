/*
 * Stand-in for the swipe-menu list library, which no registry serves: builds the items of the
 * menu that a left swipe on a row of SwipeMenuListView shows.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
