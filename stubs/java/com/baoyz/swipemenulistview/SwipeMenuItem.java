package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the swipe-menu list's menu item (outside code that no registry serves): a titled
 * button of a set width and background.
 */
public class SwipeMenuItem {

    private final Context context;
    Drawable background;
    int width;
    String title;
    int titleColor = Color.WHITE;
    int titleSize = 14;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int resId) { background = context.getDrawable(resId); }

    public void setWidth(int width) { this.width = width; }

    public void setTitle(String title) { this.title = title; }

    public void setTitleColor(int color) { titleColor = color; }

    /** In sp. */
    public void setTitleSize(int size) { titleSize = size; }
}
