package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Stand-in for the swipe-menu list (outside code that no registry serves): a ListView whose rows
 * each carry a menu (made by the SwipeMenuCreator). A horizontal swipe on a row toward the menu's
 * side shows that row's menu (one row at a time), a swipe back or a touch on another row hides it,
 * and a tap on a menu item is reported to the OnMenuItemClickListener.
 */
public class SwipeMenuListView extends ListView {

    /** The row is swiped to the left and the menu shows at its right end. */
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    private static final int ANIMATION_MS = 250;

    public interface OnMenuItemClickListener {
        /** Returning false closes the menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private int direction = DIRECTION_LEFT;
    private SwipeMenuCreator menuCreator;
    private Interpolator openInterpolator, closeInterpolator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;

    private int openPosition = INVALID_POSITION;
    private final int touchSlop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping, swipeStarted;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeDirection(int direction) { this.direction = direction; }

    public void setMenuCreator(SwipeMenuCreator menuCreator) { this.menuCreator = menuCreator; }

    public void setOpenInterpolator(Interpolator interpolator) { openInterpolator = interpolator; }

    public void setCloseInterpolator(Interpolator interpolator) { closeInterpolator = interpolator; }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) { onMenuItemClickListener = listener; }

    public void setOnSwipeListener(OnSwipeListener listener) { onSwipeListener = listener; }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Shows the menu of the row at this position, hiding any other. */
    public void smoothOpenMenu(int position) {
        if (position == openPosition) return;
        closeMenu();
        openPosition = position;
        Row row = row(position);
        if (row != null) row.open();
    }

    private void closeMenu() {
        Row row = row(openPosition);
        openPosition = INVALID_POSITION;
        if (row != null) row.close();
    }

    private Row row(int position) {
        if (position == INVALID_POSITION) return null;
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof Row ? (Row) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) down(event);
        else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && horizontal(event)) return true;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && horizontal(event)) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    // toward the menu's side opens it; the other way closes it
                    if ((event.getX() - downX) * direction < 0) {
                        swipeStarted = true;
                        if (onSwipeListener != null) onSwipeListener.onSwipeStart(downPosition);
                        smoothOpenMenu(downPosition);
                    } else if (downPosition == openPosition) {
                        closeMenu();
                    }
                }
                if (swiping) return true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    if (swipeStarted && onSwipeListener != null) onSwipeListener.onSwipeEnd(downPosition);
                    swipeStarted = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void down(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        downPosition = pointToPosition((int) downX, (int) downY);
        if (openPosition != INVALID_POSITION && openPosition != downPosition) closeMenu();
    }

    private boolean horizontal(MotionEvent event) {
        float dx = Math.abs(event.getX() - downX), dy = Math.abs(event.getY() - downY);
        return downPosition != INVALID_POSITION && dx > touchSlop && dx > dy;
    }

    private void menuItemClicked(Row row, int index) {
        if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index)) closeMenu();
    }

    /** A row: the adapter's view, with the menu over its end while open. */
    private class Row extends FrameLayout {

        final View content;
        final SwipeMenu menu;
        final LinearLayout menuView;
        int position;

        Row(View content) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            menu = new SwipeMenu(getContext());
            if (menuCreator != null) menuCreator.create(menu);
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(getContext());
                button.setText(item.title);
                button.setTextColor(item.titleColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setGravity(Gravity.CENTER);
                if (item.background != null) button.setBackground(item.background);
                final int index = i;
                button.setOnClickListener(v -> menuItemClicked(this, index));
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    direction == DIRECTION_LEFT ? Gravity.END : Gravity.START));
        }

        void bind(int position) {
            this.position = position;
            menuView.animate().cancel();
            menuView.setTranslationX(0);
            menuView.setVisibility(position == openPosition ? VISIBLE : GONE);
        }

        private float hidden() {
            int width = 0;
            for (SwipeMenuItem item : menu.items) width += item.width;
            return width * direction;
        }

        void open() {
            menuView.animate().cancel();
            menuView.setVisibility(VISIBLE);
            menuView.setTranslationX(hidden());
            menuView.animate().translationX(0).setDuration(ANIMATION_MS).setInterpolator(openInterpolator);
        }

        void close() {
            menuView.animate().cancel();
            menuView.animate().translationX(hidden()).setDuration(ANIMATION_MS).setInterpolator(closeInterpolator)
                    .withEndAction(() -> menuView.setVisibility(GONE));
        }
    }

    /** The caller's adapter, each row wrapped with its menu. */
    private class MenuAdapter implements WrapperListAdapter {

        final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) row = new Row(content);
            row.bind(position);
            return row;
        }

        @Override public ListAdapter getWrappedAdapter() { return adapter; }
        @Override public int getCount() { return adapter.getCount(); }
        @Override public Object getItem(int position) { return adapter.getItem(position); }
        @Override public long getItemId(int position) { return adapter.getItemId(position); }
        @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
        @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
        @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
        @Override public boolean isEmpty() { return adapter.isEmpty(); }
        @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
    }
}
