/*
 * Flattens a map of group keys to child lists into one list in which each group takes a header row
 * followed by its children. getCount rebuilds the group order, the child lists and the map of
 * header positions, then caches the total in mCount. notifyDataSetChanged and
 * notifyDataSetInvalidated reset that cache. The section and position lookups walk childLists and
 * groupMap, so they depend on getCount having built them. Subclasses supply the header views, item
 * views and item ids.
 */
package com.alremex.adwarego.widget.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 根据参数合并列表
 *
 * @param <T> 分类标题
 * @param <V> 列表参数
 */
public abstract class MySectionedBaseAdapter<T, V> extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

    /**
     * The no-argument constructor keeps this empty map, and with it getCount returns 0.
     */
    private HashMap<T, ArrayList<V>> datas = new HashMap<>();
    public ArrayList<T> groupList = new ArrayList<>();
    public ArrayList<ArrayList<V>> childLists = new ArrayList<>();
    /**
     * Maps the flat position of each header row to its group index.
     */
    private HashMap<Integer, Integer> groupMap = new HashMap<Integer, Integer>();

    /**
     * 调整分组列表，在计算条目之前调用
     */
    public abstract void compareList(ArrayList<T> groups);

    public MySectionedBaseAdapter(HashMap<T, ArrayList<V>> datas) {
        this.datas = datas;
        // -1 marks the cached count as stale, so the next getCount rebuilds the layout.
        mCount = -1;
    }


    /**
     * 返回分类标题的布局
     */
    @Override
    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public MySectionedBaseAdapter() {
        mCount = -1;
    }

    /**
     * Both default types are 0, but getItemViewType offsets header types by getItemViewTypeCount.
     * By default, items are type 0, headers are type 1 and there are 2 types in total.
     */
    private static int HEADER_VIEW_TYPE = 0;
    private static int ITEM_VIEW_TYPE = 0;

    private int mCount;

    @Override
    public void notifyDataSetChanged() {
        mCount = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        mCount = -1;
        super.notifyDataSetInvalidated();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public int getSectionForPosition(int position) {
        // Example with groups of sizes 2 and 3: group 0 covers positions 0 to 2 and group 1 covers
        // positions 3 to 6. For position 4, oldC is 3 and newC is 7, so the method returns 1.
        // Positions past the end return -1.
        int oldC = 0;
        int newC = 0;
        for (int i = 0; i < childLists.size(); i++) {
            oldC = newC;
            // 每个分组占一个标题位加上其子项
            newC += 1 + childLists.get(i).size();
            if (position > oldC - 1 && position < newC) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getPositionInSectionForPosition(int position) {
        int oldC = 0;
        int newC = 0;
        for (int i = 0; i < childLists.size(); i++) {
            oldC = newC;
            newC += 1 + childLists.get(i).size();
            // The strict greater-than leaves out the header row, so a header position matches no
            // group and returns -1. For position 4 in the example above, the result is 4 - 3 - 1 =
            // 0.
            if (position > oldC && position < newC) {
                return position - oldC - 1;
            }
        }
        return -1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return isSectionHeader(position) ? getSectionHeaderView(getSectionForPosition(position), convertView, parent) : getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public final int getItemViewType(int position) {
        return isSectionHeader(position) ? this.getItemViewTypeCount() + this.getSectionHeaderViewType(getSectionForPosition(position)) : this.getItemViewType(this.getSectionForPosition(position), this.getPositionInSectionForPosition(position));
    }

    @Override
    public final int getViewTypeCount() {
        return this.getItemViewTypeCount() + this.getSectionHeaderViewTypeCount();
    }

    @Override
    public final boolean isSectionHeader(int position) {
        return groupMap.containsKey(position);
    }

    @Override
    public final int getCount() {
        if (mCount >= 0) {
            return mCount;
        }
        int count = 0;

        int group = 0;
        groupList.clear();
        childLists.clear();
        groupMap.clear();

        // HashMap iteration order is not defined, so compareList is where the group order gets
        // fixed.
        for (Map.Entry<T, ArrayList<V>> entry : datas.entrySet()) {
            T key = entry.getKey();
            groupList.add(key);
        }

        compareList(groupList);

        for (int i = 0; i < groupList.size(); i++) {
            T t = groupList.get(i);
            // Every key that compareList leaves in groups must map to a list in datas.
            ArrayList<V> list = datas.get(t);
            childLists.add(list);
            // Each header takes the current count and then the count skips past its children. For
            // sizes 2 and 3, headers sit at 0 and 3 and the total is 7.
            groupMap.put(count++, group++);
            count += list.size();
        }
        mCount = count;
        return count;
    }

    public abstract long getItemId(int section, int position);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public int getItemViewType(int section, int position) {
        return ITEM_VIEW_TYPE;
    }

    public int getItemViewTypeCount() {
        return 1;
    }

    @Override
    public int getSectionHeaderViewType(int section) {
        return HEADER_VIEW_TYPE;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }
}
