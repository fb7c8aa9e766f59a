/*
 * Supplies wheel rows as single-line, centred TextViews, so a subclass only gives the text for
 * each index and the row count. getItem and getEmptyItem both go through getTextView, which reuses
 * a passed-in TextView or builds a new styled one. Data-set observers registered by the wheel are
 * kept in a list that is created on the first registration.
 */
package com.alremex.adwarego.widget.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alremex.adwarego.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本轮子适配器基类: every row is a centred TextView showing getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    private static final int TEXT_SIZE_SP = 18;
    private static final int PADDING_DP = 10;

    protected Context context;
    private List<DataSetObserver> observers;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * 返回第index项的文本
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // A reused TextView keeps the style it was built with, so only its text changes here.
        TextView textView = getTextView(convertView);
        textView.setText(getItemText(index));
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // The empty row is the same styled TextView with no text, so it matches a text row's font
        // and padding.
        TextView textView = getTextView(convertView);
        textView.setText("");
        return textView;
    }

    /** Reuses convertView when it is a TextView, else makes a new styled one. */
    private TextView getTextView(View convertView) {
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        textView.setTextColor(context.getResources().getColor(R.color.text_dark));
        // Not setSingleLine: that scrolls horizontally, which only works for a view in a window.
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Converts dp to pixels and rounds to the nearest pixel. At density 2.75 this gives 10 *
        // 2.75 + 0.5 = 28.0, so 28 px.
        int padding = (int) (PADDING_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list is made on demand, so an adapter that no one observes holds no list.
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // The null check makes unregistering before any registration a no-op.
        if (observers != null) {
            observers.remove(observer);
        }
    }
}
