/*
 * Shows one row per element of the given list, in list order. The row count follows the list's
 * current size.
 */
package com.alremex.adwarego.widget.wheelview.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 列表轮数据适配器: one row per list element, shown with its toString().
 */
public class ListWheelAdapter extends AbstractWheelTextAdapter {
    private ArrayList<?> list;

    public ListWheelAdapter(Context context, ArrayList<?> list) {
        super(context);
        this.list = list;
    }

    @Override
    protected CharSequence getItemText(int index) {
        Object item = list.get(index);
        // A CharSequence element is shown as it is, keeping any styling spans. Any other element
        // falls back to toString().
        return item instanceof CharSequence ? (CharSequence) item : item.toString();
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }
}
