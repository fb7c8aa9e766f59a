package com.alremex.adwarego.tools;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds shape backgrounds in code.
 */
public class DrawableTool {

    /**
     * A rounded rectangle with the given stroke width, corner radius, stroke colour and fill
     * colour.
     */
    public static Drawable getShapeDrawable(int strokeWidth, int roundRadius, int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(roundRadius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
