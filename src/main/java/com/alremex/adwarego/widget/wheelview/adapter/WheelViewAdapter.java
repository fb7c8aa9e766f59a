package com.alremex.adwarego.widget.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter 用于 WheelView 容器.
 * 不是一个视图Adapter!!!,所以Item也不会被回收,小轮只会从底层改变其大小
 */
public interface WheelViewAdapter {

    /**
     * 获取项目数量
     *
     * @return 数量
     */
    int getItemsCount();

    /**
     * 获取空项目的视图
     *
     * @return 项目（空项目）
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 获取指定项目的视图
     *
     * @param index       查看哪一项目
     * @param convertView 可复用的旧视图
     * @param parent      父视图
     * @return this index的项目视图
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 注册一个观察员,当数据集发生变化时通知
     *
     * @param observer 这个观察员
     * @see #unregisterDataSetObserver(DataSetObserver)
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 注销观察员
     *
     * @param observer 那个观察员
     * @see #registerDataSetObserver(DataSetObserver)
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
