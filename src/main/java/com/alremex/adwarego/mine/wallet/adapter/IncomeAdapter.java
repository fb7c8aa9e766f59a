/*
 * Adapter for a sectioned list of income records, built on the same group and child types as the
 * withdrawal list. Each DrawMoneyGroupInfo header shows its time label and income total, and each
 * DrawMoneyChildInfo row shows one credited amount and its time. Every bound row gets a
 * MyOnClickListener holding that row's record, which forwards to the MyOnItemClickListener set
 * through setOnItemClickListener. compareList sorts a group list by time, and the view methods
 * read the inherited groupList and childLists by section index.
 */
package com.alremex.adwarego.mine.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.entity.DrawMoneyChildInfo;
import com.alremex.adwarego.entity.DrawMoneyGroupInfo;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.widget.pinnedheaderlistview.MySectionedBaseAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class IncomeAdapter extends MySectionedBaseAdapter<DrawMoneyGroupInfo, DrawMoneyChildInfo> {

    /**
     * Read when a row is clicked, not when it is bound, so it can be set or replaced after rows
     * already exist.
     */
    MyOnItemClickListener onItemClickListener;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * format parses createTime; childFormat shows month, day and time of day. Both are per-adapter
     * instances shared by all rows.
     */
    SimpleDateFormat childFormat = new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault());

    public IncomeAdapter(HashMap<DrawMoneyGroupInfo, ArrayList<DrawMoneyChildInfo>> datas) {
        super(datas);
    }

    /**
     * Groups are sorted by their time string, ascending: chronological, as the keys are the
     * fixed-width "yyyy年MM月". A null group or time sorts first.
     */
    @Override
    public void compareList(ArrayList<DrawMoneyGroupInfo> groupList) {
        Comparator<DrawMoneyGroupInfo> comp = new Comparator<DrawMoneyGroupInfo>() {
            @Override
            public int compare(DrawMoneyGroupInfo u1, DrawMoneyGroupInfo u2) {
                if (u1 != null && u2 != null) {
                    if (u1.time != null && u2.time != null) {
                        return u1.time.compareTo(u2.time);
                    }
                    return u1.time == u2.time ? 0 : (u1.time == null ? -1 : 1);
                }
                return u1 == u2 ? 0 : (u1 == null ? -1 : 1);
            }
        };
        Collections.sort(groupList, comp);
    }

    @Override
    public long getItemId(int section, int position) {
        // Position when above 0, otherwise section: section 3 row 0 gives 3, and so does section 0
        // row 3.
        return position > 0 ? position : section;
    }

    @Override
    public View getItemView(int section, int position, View convertView,
                            ViewGroup parent) {
        LinearLayout layout = null;
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflator.inflate(R.layout.item_draw_money,
                    parent, false);
        } else {
            layout = (LinearLayout) convertView;
        }

        // With a -1 section or position the row is returned unfilled, without touching childLists
        // or attaching a click listener.
        if (section == -1 || position == -1)
            return layout;

        // The record is found by section, then position. Title and status texts are fixed for
        // every income row, and only countAmount varies, formatted by Common.formatDouble.
        ArrayList<DrawMoneyChildInfo> list = childLists.get(section);
        final DrawMoneyChildInfo info = list.get(position);

        ((TextView) layout.findViewById(R.id.item_title)).setText("收入");
        ((TextView) layout.findViewById(R.id.item_content)).setText("已存入可用余额");
        ((TextView) layout.findViewById(R.id.item_money)).setText("¥" + Common.formatDouble(info.countAmount));
        // A new listener is attached on every bind and replaces the one a reused row carried, so a
        // click reports the record currently shown.
        layout.setOnClickListener(new MyOnClickListener(info));
        try {
            // createTime must be yyyy-MM-dd HH:mm:ss; on a ParseException the time view keeps its
            // current text and the rest of the row is already filled.
            Date date = format.parse(info.createTime);
            ((TextView) layout.findViewById(R.id.item_time)).setText(childFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return layout;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflator.inflate(R.layout.item_header_wallet,
                    parent, false);
        } else {
            layout = (LinearLayout) convertView;
        }

        // The header shows the group's time as is and its total money after the income label and
        // currency sign.
        DrawMoneyGroupInfo info = groupList.get(section);
        ((TextView) layout.findViewById(R.id.item_time)).setText(info.time);
        ((TextView) layout.findViewById(R.id.item_money)).setText("收入：¥" + Common.formatDouble(info.money));

        return layout;
    }

    /**
     * Passing null is allowed; MyOnClickListener then ignores clicks.
     */
    public void setOnItemClickListener(MyOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface MyOnItemClickListener {
        public void onItemClick(DrawMoneyChildInfo info);
    }

    /**
     * Binds one record to a row's click. Being an inner class, it reads the adapter's
     * onItemClickListener at click time, not at bind time.
     */
    class MyOnClickListener implements View.OnClickListener {

        DrawMoneyChildInfo info;

        public MyOnClickListener(DrawMoneyChildInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(info);
        }
    }
}
