package com.alremex.adwarego.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers of the play screens: the danmaku colour table and the height animation of the player
 * frame.
 */
public class VideoHelp {

    /**
     * Danmaku colours as decimal RGB, the form sent to the server and written into the AcFun "c"
     * field: 白色, 红色, 绿色, 蓝色, 牡丹红, 青色, 黄色 (the order of the colour radio buttons).
     */
    public static int[] colors = {
            0xFFFFFF, // 白色
            0xFF0000, // 红色
            0x00FF00, // 绿色
            0x0000FF, // 蓝色
            0xFF00FF, // 牡丹红
            0x00FFFF, // 青色
            0xFFFF00  // 黄色
    };

    /**
     * A stored RGB colour as an opaque ARGB int, for TextView, drawables and danmaku.textColor.
     * Example: 16711680 (0xFF0000) gives 0xFFFF0000.
     */
    public static int getColorByInt(int color) {
        return color | 0xFF000000;
    }

    public interface OnZoomListener {
        /**
         * true when the animation starts, false when it ends.
         */
        void onState(boolean isStart);
    }

    /**
     * Animates the layout height of view from fromPx to toPx over durationMs. A view that already
     * has the target height is left as it is.
     */
    public static void setZoomAnim(final View view, int fromPx, int toPx, int durationMs,
                                   final OnZoomListener listener) {
        if (view.getLayoutParams() != null && view.getLayoutParams().height == toPx) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(fromPx, toPx);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onState(true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onState(false);
                }
            }
        });
        animator.start();
    }
}
