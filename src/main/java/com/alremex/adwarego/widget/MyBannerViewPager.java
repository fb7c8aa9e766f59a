package com.alremex.adwarego.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 广告栏ViewPager: tells its owner whether a touch was a tap on the current page or a drag, so the
 * owner can open the ad, or pause auto-advance and the list while the banner is dragged.
 */
public class MyBannerViewPager extends ViewPager {
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean moved;
    private OnSingleTouchListener onSingleTouchListener;

    public MyBannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // onMove is reported once per gesture, when the finger first leaves the slop.
                if (!moved && (Math.abs(ev.getX() - downX) > touchSlop
                        || Math.abs(ev.getY() - downY) > touchSlop)) {
                    moved = true;
                    if (onSingleTouchListener != null) {
                        onSingleTouchListener.onMove();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (onSingleTouchListener != null) {
                    if (!moved) {
                        onSingleTouchListener.onSingleTouch(this);
                    }
                    onSingleTouchListener.onUp();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (onSingleTouchListener != null) {
                    onSingleTouchListener.onUp();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 单击/拖动回调
     */
    public interface OnSingleTouchListener {
        /** A tap that did not move: the current page was clicked. */
        void onSingleTouch(View v);

        /** The finger started dragging the pager. */
        void onMove();

        /** The finger was lifted (or the gesture was cancelled). */
        void onUp();
    }
}
