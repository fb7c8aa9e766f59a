/*
 * Does less than baoyz's SwipeMenuListView. On release, rows snap open or shut without the
 * library's animation. Menus sit only at the right end, with no direction setting. Menu buttons
 * show titles but never icons.
 */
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
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Replacement for baoyz SwipeMenuListView: a ListView whose rows carry a menu (made by the
 * SwipeMenuCreator) at their right end. A sideways swipe on a row slides the row over to show the
 * menu; a tap on a menu button calls OnMenuItemClickListener with the row's adapter position.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /** What the current touch gesture is. */
    private static final int GESTURE_UNDECIDED = 0;
    private static final int GESTURE_SWIPE = 1;
    private static final int GESTURE_OTHER = 2;
    /** A tap that only closed an open row; the list does not see it. */
    private static final int GESTURE_SWALLOWED = 3;

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;

    private int gesture = GESTURE_OTHER;
    private float downX;
    private float downY;
    private SwipeRow touchRow;
    private int startOffset;
    private SwipeRow openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    /** Each row of the app's adapter is shown inside a row that also holds its menu. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                touchRow = rowAt(x, y);
                if (openRow != null && openRow != touchRow) {
                    closeOpenRow();
                }
                if (touchRow != null && touchRow == openRow
                        && x < touchRow.getRight() - touchRow.getOffset()) {
                    // a tap on the visible part of the open row's content just closes it
                    closeOpenRow();
                    gesture = GESTURE_SWALLOWED;
                    return true;
                }
                startOffset = touchRow == null ? 0 : touchRow.getOffset();
                gesture = GESTURE_UNDECIDED;
                break;
            case MotionEvent.ACTION_MOVE:
                if (gesture == GESTURE_UNDECIDED) {
                    float dx = Math.abs(x - downX);
                    float dy = Math.abs(y - downY);
                    if (dx > touchSlop && dx > dy && touchRow != null && touchRow.prepareMenu()) {
                        startSwipe(ev);
                    } else if (dy > touchSlop || dx > touchSlop) {
                        gesture = GESTURE_OTHER;
                    }
                }
                if (gesture == GESTURE_SWIPE) {
                    touchRow.setOffset((int) (startOffset + downX - x));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gesture == GESTURE_SWIPE) {
                    endSwipe();
                    return true;
                }
                break;
            default:
                break;
        }
        if (gesture == GESTURE_SWALLOWED) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startSwipe(MotionEvent ev) {
        gesture = GESTURE_SWIPE;
        // the list and the row's views stop handling this gesture (no scroll, press or click)
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (onSwipeListener != null) {
            onSwipeListener.onSwipeStart(touchRow.position);
        }
    }

    /** Past half the menu width the menu stays open, otherwise the row slides back. */
    private void endSwipe() {
        gesture = GESTURE_OTHER;
        SwipeRow row = touchRow;
        if (row.getOffset() > row.menuWidth / 2) {
            row.setOffset(row.menuWidth);
            openRow = row;
        } else {
            row.setOffset(0);
            if (openRow == row) {
                openRow = null;
            }
        }
        if (onSwipeListener != null) {
            onSwipeListener.onSwipeEnd(row.position);
        }
    }

    private void closeOpenRow() {
        if (openRow != null) {
            openRow.setOffset(0);
            openRow = null;
        }
    }

    private SwipeRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    /** One list row: the app's row view, with the menu laid out just past its right edge. */
    private class SwipeRow extends ViewGroup {

        final View content;
        int position;
        SwipeMenu menu;
        LinearLayout menuView;
        int menuWidth;

        SwipeRow(Context context, View content) {
            super(context);
            this.content = content;
            addView(content);
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }

        /** Builds the menu on first use; false if this row has no menu. */
        boolean prepareMenu() {
            // The creator runs lazily, on a row's first sideways swipe, and gets no view type. In
            // baoyz, each row's menu is built when the adapter makes the row, with the row's view
            // type set on the menu.
            if (menu == null && menuCreator != null) {
                SwipeMenu newMenu = new SwipeMenu();
                menuCreator.create(newMenu);
                if (!newMenu.items.isEmpty()) {
                    setMenu(newMenu);
                }
            }
            return menu != null && menuWidth > 0;
        }

        private void setMenu(SwipeMenu newMenu) {
            menu = newMenu;
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            menuWidth = 0;
            for (int i = 0; i < newMenu.items.size(); i++) {
                SwipeMenuItem item = newMenu.items.get(i);
                // Each button is a plain text view, so an item can show no icon as it can in
                // baoyz.
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.title);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setTextColor(item.titleColor);
                button.setBackground(item.background);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuButtonClick(index);
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            addView(menuView);
        }

        private void onMenuButtonClick(int index) {
            setOffset(0);
            if (openRow == this) {
                openRow = null;
            }
            if (onMenuItemClickListener != null) {
                onMenuItemClickListener.onMenuItemClick(position, menu, index);
            }
        }

        int getOffset() {
            return getScrollX();
        }

        void setOffset(int offset) {
            // Jumps straight to the clamped offset, both when dragging ends and when closing; the
            // baoyz view animates opening and closing with a scroller instead.
            scrollTo(Math.max(0, Math.min(offset, menuWidth)), 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            int contentHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                    lp == null ? LayoutParams.WRAP_CONTENT : lp.height);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
            int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
            if (menuView != null) {
                menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            content.layout(0, 0, width, height);
            if (menuView != null) {
                menuView.layout(width, 0, width + menuWidth, height);
            }
        }
    }

    /** The app's adapter, each row view wrapped in a SwipeRow (reused with its convert view). */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) {
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                row = new SwipeRow(getContext(), content);
            }
            if (row == openRow) {
                openRow = null;
            }
            row.position = position;
            row.setOffset(0);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
