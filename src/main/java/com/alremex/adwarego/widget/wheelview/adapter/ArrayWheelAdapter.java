/*
 * Exposes a fixed array to a wheel view and turns each element into display text by index.
 */
package com.alremex.adwarego.widget.wheelview.adapter;

import android.content.Context;

/**
 * 数组轮数据适配器
 *
 * @param <T> 数据类型
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    // 渲染的Items 的数组
    private T items[];

    /**
     * 构造函数
     *
     * @param context 应用程序的上下文
     * @param items   适配器数组的轮子
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);

        //设置适配器的数组
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes give null. A CharSequence element is returned as it is, and any
        // other element as its toString().
        CharSequence str = null;
        if (index >= 0 && index < items.length) {
            T item = items[index];
            str = item instanceof CharSequence ?
                    (CharSequence) item : item.toString();
        }
        return str;
    }

    public T getItem(int index) {
        if (index >= 0 && index < items.length) {
            return items[index];
        }
        return null;
    }

    /**
     * The count is the array length, so getItemText and getItem accept indexes 0 to length - 1.
     */
    @Override
    public int getItemsCount() {
        return items.length;
    }
}
