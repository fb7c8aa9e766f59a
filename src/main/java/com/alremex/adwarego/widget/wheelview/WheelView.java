package com.alremex.adwarego.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.alremex.adwarego.R;
import com.alremex.adwarego.widget.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: a vertical list of the adapter's rows with the current one centred between two lines.
 * Dragging moves the rows, a fling keeps them going, and when they stop the nearest row snaps to
 * the centre and becomes the current item. Rows fade out towards the top and the bottom.
 * <p>
 * Position model: the wheel is scrolled to {@code pos} pixels, where row k is centred when
 * {@code pos == k * itemHeight}; it is kept as the current item plus {@code offset}, the pixels the
 * rows are drawn below that point ({@code offset = current * itemHeight - pos}).
 */
public class WheelView extends View {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    private static final int JUSTIFY_DURATION = 200;
    private static final int FRAME_DELAY = 10;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private float offset = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic = false;
    private int itemHeight = 0;

    /** Detached parent handed to the adapter; rows are measured and drawn by hand. */
    private final LinearLayout itemsParent;
    private final SparseArray<View> shownViews = new SparseArray<>();
    private final List<View> recycledViews = new ArrayList<>();
    private View emptyView;

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private boolean scrolling = false;

    private final Scroller scroller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float lastTouchY;
    private float downY;
    private boolean dragging = false;
    private boolean justifying = false;
    private int lastScrollerY;

    private final Paint linePaint = new Paint();
    private final Paint topShadowPaint = new Paint();
    private final Paint bottomShadowPaint = new Paint();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetItems();
        }

        @Override
        public void onInvalidated() {
            resetItems();
        }
    };

    /** One animation frame of a fling or of the final snap. */
    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                boolean stopped = doScroll(y - lastScrollerY);
                lastScrollerY = y;
                if (stopped) {
                    // A non-cyclic wheel reached its first or last row: end the fling there.
                    scroller.forceFinished(true);
                }
            }
            if (!scroller.isFinished()) {
                handler.postDelayed(this, FRAME_DELAY);
            } else if (!justifying) {
                justify();
            } else {
                offset = 0;
                justifying = false;
                invalidate();
                finishScrolling();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsParent = new LinearLayout(context);
        itemsParent.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        linePaint.setColor(getResources().getColor(R.color.line_gray));
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    /**
     * 设置数据适配器. The current item is kept, moved back onto the last row if the new adapter
     * has fewer rows.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        shownViews.clear();
        recycledViews.clear();
        emptyView = null;
        resetItems();
    }

    /**
     * 是否循环滚动: the first row follows the last one.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * 可见行数; a wrap_content wheel is this many rows high.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Shows the given row at the centre at once. A non-cyclic wheel ignores an index outside the
     * rows; a cyclic one wraps it.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = wrap(index, count);
        }
        stopAnimation();
        offset = 0;
        currentItem = index;
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    private static int wrap(int index, int count) {
        return ((index % count) + count) % count;
    }

    /** The rows changed: drop cached row views, keep the current item in range, measure again. */
    private void resetItems() {
        for (int i = 0; i < shownViews.size(); i++) {
            recycledViews.add(shownViews.valueAt(i));
        }
        shownViews.clear();
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(count - 1, 0);
            offset = 0;
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        View sample = getSampleView();
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = 0;
            if (sample != null) {
                ensureLayoutParams(sample);
                sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                width = sample.getMeasuredWidth();
            }
        }
        itemHeight = 0;
        if (sample != null) {
            ensureLayoutParams(sample);
            sample.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = sample.getMeasuredHeight();
        }
        if (itemHeight <= 0) {
            itemHeight = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        }
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    /** The first row (or the adapter's empty row), used to find the row height. */
    private View getSampleView() {
        if (viewAdapter == null) {
            return null;
        }
        if (getItemsCount() > 0) {
            View view = viewAdapter.getItem(0, takeRecycled(), itemsParent);
            recycledViews.add(view);
            return view;
        }
        return getEmptyView();
    }

    private View takeRecycled() {
        return recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
    }

    private View getEmptyView() {
        if (viewAdapter != null) {
            emptyView = viewAdapter.getEmptyItem(emptyView, itemsParent);
        }
        return emptyView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // White fades over the rows above and below the centre row.
        int h = bottom - top;
        float shadowHeight = Math.max((h - itemHeight) / 2f, 1);
        int white = getResources().getColor(R.color.White);
        int clear = white & 0x00FFFFFF;
        topShadowPaint.setShader(new LinearGradient(0, 0, 0, shadowHeight, white, clear, Shader.TileMode.CLAMP));
        bottomShadowPaint.setShader(new LinearGradient(0, h - shadowHeight, 0, h, clear, white, Shader.TileMode.CLAMP));
        // Row views were laid out for the old size.
        for (int i = 0; i < shownViews.size(); i++) {
            recycledViews.add(shownViews.valueAt(i));
        }
        shownViews.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (itemHeight <= 0 || width == 0) {
            return;
        }
        int count = getItemsCount();
        float centerY = height / 2f;
        int half = (height / itemHeight) / 2 + 2;
        int first = currentItem - half;
        int last = currentItem + half;

        // Row views that left the window go back to the pool.
        for (int i = shownViews.size() - 1; i >= 0; i--) {
            int index = shownViews.keyAt(i);
            if (index < first || index > last) {
                recycledViews.add(shownViews.valueAt(i));
                shownViews.removeAt(i);
            }
        }

        for (int k = first; k <= last; k++) {
            float top = centerY - itemHeight / 2f + (k - currentItem) * itemHeight + offset;
            if (top >= height || top + itemHeight <= 0) {
                continue;
            }
            View view;
            if (count > 0 && (cyclic || (k >= 0 && k < count))) {
                view = getRowView(k, cyclic ? wrap(k, count) : k, width);
            } else {
                view = getEmptyView();
                if (view != null) {
                    layoutRow(view, width);
                }
            }
            if (view != null) {
                canvas.save();
                canvas.translate(0, top);
                view.draw(canvas);
                canvas.restore();
            }
        }

        float shadowHeight = (height - itemHeight) / 2f;
        canvas.drawRect(0, 0, width, shadowHeight, topShadowPaint);
        canvas.drawRect(0, height - shadowHeight, width, height, bottomShadowPaint);
        float lineTop = centerY - itemHeight / 2f;
        float lineBottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, lineTop, width, lineTop, linePaint);
        canvas.drawLine(0, lineBottom, width, lineBottom, linePaint);
    }

    /**
     * The view for window position k, which shows row index (k wrapped when cyclic). Keys stay
     * valid when the current item changes, since k always stands for the same row.
     */
    private View getRowView(int k, int index, int width) {
        View view = shownViews.get(k);
        if (view == null) {
            view = viewAdapter.getItem(index, takeRecycled(), itemsParent);
            layoutRow(view, width);
            shownViews.put(k, view);
        }
        return view;
    }

    private void layoutRow(View view, int width) {
        ensureLayoutParams(view);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, itemHeight);
    }

    /**
     * Row views are never added to a parent, so they get layout params here (a TextView that was
     * measured needs them when its text changes later).
     */
    private void ensureLayoutParams(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Moves the rows dy pixels down (negative: up). The nearest row becomes the current item.
     *
     * @return true when a non-cyclic wheel hit its first or last row
     */
    private boolean doScroll(float dy) {
        int count = getItemsCount();
        if (count == 0 || itemHeight <= 0) {
            return true;
        }
        float pos = currentItem * itemHeight - offset - dy;
        boolean stopped = false;
        int item;
        if (cyclic) {
            float total = (float) count * itemHeight;
            pos = ((pos % total) + total) % total;
            item = Math.round(pos / itemHeight);
            if (item >= count) {
                item = 0;
                pos -= total;
            }
        } else {
            // A little overscroll past the ends is allowed; the snap brings it back.
            float limit = itemHeight / 3f;
            float min = -limit;
            float max = (count - 1) * itemHeight + limit;
            if (pos <= min || pos >= max) {
                stopped = true;
                pos = Math.max(min, Math.min(pos, max));
            }
            item = Math.max(0, Math.min(Math.round(pos / itemHeight), count - 1));
        }
        currentItem = item;
        offset = item * itemHeight - pos;
        invalidate();
        return stopped;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                downY = lastTouchY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    lastTouchY = y;
                    startScrolling();
                }
                if (dragging) {
                    doScroll(y - lastTouchY);
                    lastTouchY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(velocity) > minFlingVelocity) {
                        fling((int) velocity);
                    } else {
                        justify();
                    }
                } else if (scrolling || offset != 0) {
                    // A touch that stopped a moving wheel: snap it to the nearest row.
                    startScrolling();
                    justify();
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    private void fling(int velocity) {
        justifying = false;
        lastScrollerY = 0;
        scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        handler.removeCallbacks(animationStep);
        handler.post(animationStep);
    }

    /** Snaps the nearest row to the centre, then reports the end of scrolling. */
    private void justify() {
        justifying = true;
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, Math.round(-offset), JUSTIFY_DURATION);
        handler.removeCallbacks(animationStep);
        handler.post(animationStep);
    }

    private void stopAnimation() {
        handler.removeCallbacks(animationStep);
        scroller.forceFinished(true);
        justifying = false;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
