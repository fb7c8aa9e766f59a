package com.alremex.adwarego.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * ListView adapter over a list the caller keeps: the list is not copied, so after changing it the
 * caller calls notifyDataSetChanged. Subclasses build each row in
 * {@link #getView(ArrayList, int, View, ViewGroup)}, using getConvertView and findViewById.
 */
public abstract class BaseMyListViewAdapter<T> extends BaseAdapter {

    private final ArrayList<T> list;

    public BaseMyListViewAdapter(ArrayList<T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(list, position, convertView, parent);
    }

    /**
     * Builds the row for list.get(position); list is the adapter's own list.
     */
    public abstract View getView(ArrayList<T> list, int position, View convertView, ViewGroup parent);

    /**
     * Returns the recycled row if there is one, otherwise inflates layoutRes for the parent.
     */
    public View getConvertView(Context context, View convertView, ViewGroup parent, int layoutRes) {
        if (convertView != null) {
            return convertView;
        }
        return LayoutInflater.from(context).inflate(layoutRes, parent, false);
    }

    /**
     * Finds a view in a row. The views found are kept in the row's tag, so a recycled row is not
     * searched again.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(View root, int id) {
        SparseArray<View> views = (SparseArray<View>) root.getTag();
        if (views == null) {
            views = new SparseArray<>();
            root.setTag(views);
        }
        View view = views.get(id);
        if (view == null) {
            view = root.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }
}
