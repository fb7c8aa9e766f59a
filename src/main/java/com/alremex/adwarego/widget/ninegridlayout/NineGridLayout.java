package com.alremex.adwarego.widget.ninegridlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alremex.adwarego.entity.MineVideoInfo;
import com.alremex.adwarego.tools.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格: lays out up to 9 square covers, three to a row (4 covers as 2x2). A single cover is
 * offered to displayOneImage, which may size it through setOneImageLayoutParams.
 */
public abstract class NineGridLayout extends ViewGroup {
    private static final int MAX_COUNT = 9;
    private static final int COLUMNS = 3;

    protected Context mContext;
    private final int mSpacing;
    private final List<MineVideoInfo> mUrlList = new ArrayList<>();
    private boolean mIsShowAll = false;
    /** Set while a single cover keeps the size given by setOneImageLayoutParams. */
    private boolean mOneImageSized = false;
    /** Set when the list arrived before the width was known; the cells are built after layout. */
    private boolean mPending = false;

    public NineGridLayout(Context context) {
        super(context);
        mContext = context;
        mSpacing = DensityUtil.dip2px(context, 3);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mSpacing = DensityUtil.dip2px(context, 3);
    }

    /**
     * false shows at most 9 covers; true shows the whole list (more rows past 9).
     */
    public void setIsShowAll(boolean isShowAll) {
        mIsShowAll = isShowAll;
    }

    /**
     * Copies the list and rebuilds the cells. An empty list hides the grid.
     */
    public void setUrlList(List<MineVideoInfo> urlList) {
        mUrlList.clear();
        if (urlList != null) {
            mUrlList.addAll(urlList);
        }
        if (mUrlList.isEmpty()) {
            removeAllViews();
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (getContentWidth() > 0) {
            refresh();
        } else {
            mPending = true;
            requestLayout();
        }
    }

    /**
     * Gives the single cover its own size (instead of a grid cell); the grid is as tall as it.
     */
    protected void setOneImageLayoutParams(RatioImageView imageView, int width, int height) {
        imageView.setLayoutParams(new LayoutParams(width, height));
        mOneImageSized = true;
        requestLayout();
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void refresh() {
        mPending = false;
        removeAllViews();
        mOneImageSized = false;
        int size = mIsShowAll ? mUrlList.size() : Math.min(mUrlList.size(), MAX_COUNT);
        if (size == 1) {
            RatioImageView imageView = createImageView(0);
            addView(imageView);
            // true means "lay it out as an ordinary grid cell".
            if (displayOneImage(imageView, mUrlList.get(0), getContentWidth())) {
                mOneImageSized = false;
            }
            return;
        }
        for (int i = 0; i < size; i++) {
            RatioImageView imageView = createImageView(i);
            addView(imageView);
            displayImage(imageView, mUrlList.get(i));
        }
    }

    private RatioImageView createImageView(final int i) {
        RatioImageView imageView = new RatioImageView(mContext);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickImage(i, mUrlList.get(i), mUrlList);
            }
        });
        return imageView;
    }

    /** Four covers sit in two columns; any other count uses three. */
    private int getColumns() {
        return getChildCount() == 4 ? 2 : COLUMNS;
    }

    private int getCellSize(int contentWidth) {
        return (contentWidth - mSpacing * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        int contentHeight = 0;
        if (count == 1 && mOneImageSized) {
            View child = getChildAt(0);
            LayoutParams lp = child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
            contentHeight = child.getMeasuredHeight();
        } else if (count > 0) {
            int cell = Math.max(getCellSize(contentWidth), 0);
            int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(spec, spec);
            }
            int columns = getColumns();
            int rows = (count + columns - 1) / columns;
            contentHeight = rows * cell + (rows - 1) * mSpacing;
        }
        setMeasuredDimension(width, contentHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mPending && getContentWidth() > 0) {
            // The cells need the width, which is only known now; they are added after this pass.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mPending) {
                        refresh();
                    }
                }
            });
        }
        int count = getChildCount();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (count == 1 && mOneImageSized) {
            View child = getChildAt(0);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            return;
        }
        int columns = getColumns();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int size = child.getMeasuredWidth();
            int x = left + (i % columns) * (size + mSpacing);
            int y = top + (i / columns) * (size + mSpacing);
            child.layout(x, y, x + size, y + size);
        }
    }

    /**
     * Shows the only cover. Return true to lay it out as an ordinary grid cell, false to keep the
     * size given here through setOneImageLayoutParams.
     */
    protected abstract boolean displayOneImage(RatioImageView imageView, MineVideoInfo url, int parentWidth);

    /** Shows one cover of a grid of two or more. */
    protected abstract void displayImage(RatioImageView imageView, MineVideoInfo url);

    /** A cover was tapped: its index, its item and the whole list. */
    protected abstract void onClickImage(int i, MineVideoInfo url, List<MineVideoInfo> list);
}
