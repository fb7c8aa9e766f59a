/*
 * Adapter for a sectioned list of withdrawal records. Each DrawMoneyGroupInfo is a section header
 * showing its time label and total, and each DrawMoneyChildInfo under it is one withdrawal row.
 * The map given to the constructor goes to MySectionedBaseAdapter, whose inherited groupList and
 * childLists are read here by section index. compareList sorts a group list by time, and the two
 * view methods inflate or reuse a LinearLayout and fill it from those lists.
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

public class DrawMoneyAdapter extends MySectionedBaseAdapter<DrawMoneyGroupInfo, DrawMoneyChildInfo> {

    /**
     * format parses the server's createTime; childFormat renders it as month, day and time of day
     * without leading zeros on month and day. Both are instance fields shared by every row of this
     * adapter.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    SimpleDateFormat childFormat = new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault());

    public DrawMoneyAdapter(HashMap<DrawMoneyGroupInfo, ArrayList<DrawMoneyChildInfo>> datas) {
        super(datas);
    }

    @Override
    public void compareList(ArrayList<DrawMoneyGroupInfo> groupList) {
        // Sorts section headers by their time string in ascending order: time order, as the keys
        // are the fixed-width "yyyy年MM月". A null group or time sorts first.
        Comparator<DrawMoneyGroupInfo> comp = new Comparator<DrawMoneyGroupInfo>() {
            @Override
            public int compare(DrawMoneyGroupInfo u1, DrawMoneyGroupInfo u2) {
                if (u1 != null && u2 != null) {
                    if (u1.time != null && u2.time != null) {
                        return u1.time.compareTo(u2.time);
                    }
                    // Reached when at least one time is null: two null times compare equal,
                    // otherwise the group with the null time comes first.
                    return u1.time == u2.time ? 0 : (u1.time == null ? -1 : 1);
                }
                return u1 == u2 ? 0 : (u1 == null ? -1 : 1);
            }
        };
        Collections.sort(groupList, comp);
    }

    @Override
    public long getItemId(int section, int position) {
        // The row position is returned when above 0, otherwise the section, so section 2 row 0 and
        // section 0 row 2 both give 2.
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

        // A -1 section or position returns the inflated or reused row as is, without any lookup in
        // childLists.
        if (section == -1 || position == -1)
            return layout;

        // The record is looked up by section, then position. A transactionStatus of "2" shows the
        // completed text; any other value, null included, shows the pending text.
        ArrayList<DrawMoneyChildInfo> list = childLists.get(section);
        final DrawMoneyChildInfo info = list.get(position);

        ((TextView) layout.findViewById(R.id.item_title)).setText("提现");
        ((TextView) layout.findViewById(R.id.item_content)).setText("2".equals(info.transactionStatus) ? "提现已完成" : "提现待处理");
        ((TextView) layout.findViewById(R.id.item_money)).setText("¥" + Common.formatDouble(info.transactionAmount));

        try {
            // createTime must match yyyy-MM-dd HH:mm:ss; if it does not, the ParseException is
            // caught and item_time keeps whatever text it already held.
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

        // The header shows the group's time string unchanged and its money through
        // Common.formatDouble, after the withdrawal label and currency sign.
        DrawMoneyGroupInfo info = groupList.get(section);
        ((TextView) layout.findViewById(R.id.item_time)).setText(info.time);
        ((TextView) layout.findViewById(R.id.item_money)).setText("提现：¥" + Common.formatDouble(info.money));

        return layout;
    }
}
