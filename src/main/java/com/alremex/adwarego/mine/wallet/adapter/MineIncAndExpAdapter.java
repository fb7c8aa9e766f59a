/*
 * RecyclerView adapter for a mixed list of income, tip and expense RecordInfo entries.
 * getItemViewType returns each record's traYype, onCreateViewHolder builds an IncInfoHolder for
 * types 0 and 3 and an ExpInfoHolder for any other value, and onBindViewHolder casts and fills the
 * holder by the same type. Click listeners are handed to each holder at creation, so they must be
 * set before the list first builds its rows.
 */
package com.alremex.adwarego.mine.wallet.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.mine.wallet.MineIncAndExpFormAct;
import com.alremex.adwarego.tools.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 收支记录列表
 */
public class MineIncAndExpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * sdfFull parses createTime; sdf keeps only the date part for display.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private SimpleDateFormat sdfFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    static final int TYPE_INC = 0;
    static final int TYPE_EXP = 1;
    /**
     * Other traYype values get the expense layout but are left unfilled by onBindViewHolder.
     */
    static final int TYPE_DS = 3;
    /**
     * Kept by reference, not copied, so changes made by the caller show once the adapter is
     * notified.
     */
    private List<MineIncAndExpFormAct.RecordInfo> labels;

    private AdapterView.OnItemClickListener onItemClicklistener;
    private AdapterView.OnItemLongClickListener onLongClickListener;

    public MineIncAndExpAdapter(List<MineIncAndExpFormAct.RecordInfo> data) {
        labels = data;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == TYPE_INC || viewType == TYPE_DS) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_record_inc, parent, false);
            // The current listeners are copied into the new holder; a later setter call does not
            // update holders already created.
            holder = new IncInfoHolder(view, onItemClicklistener, onLongClickListener);

        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_record_exp, parent, false);
            holder = new ExpInfoHolder(view, onItemClicklistener, onLongClickListener);

        }

        return holder;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClicklistener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below hold because the holder was made for the view type getItemViewType gave
        // for this record's traYype.
        final MineIncAndExpFormAct.RecordInfo info = labels.get(position);

        if (info.traYype == TYPE_INC) {
            IncInfoHolder incInfoHolder = (IncInfoHolder) holder;
            incInfoHolder.item_name.setText(info.title);
            incInfoHolder.item_support_name.setText(info.supName + "-" + info.atcTitle);
            // The amount is shown as its plain string form after a plus sign; countAmount 12.5
            // becomes "+12.5".
            incInfoHolder.item_money.setText("+" + info.countAmount);
            try {
                Date date = sdfFull.parse(info.createTime);
                incInfoHolder.item_time.setText(sdf.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (info.traYype == TYPE_DS) {
            IncInfoHolder incInfoHolder = (IncInfoHolder) holder;
            // Tip rows differ from income rows only in the title, built from receiveName and a
            // fixed suffix.
            incInfoHolder.item_name.setText(info.receiveName + "的打赏");
            incInfoHolder.item_support_name.setText(info.supName + "-" + info.atcTitle);
            incInfoHolder.item_money.setText("+" + info.countAmount);
            try {
                Date date = sdfFull.parse(info.createTime);
                incInfoHolder.item_time.setText(sdf.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (info.traYype == TYPE_EXP) {
            ExpInfoHolder expInfoHolder = (ExpInfoHolder) holder;
            // Expense rows set only the amount, with a minus sign, and the date; item_name is left
            // as the layout or a reused row had it.
            expInfoHolder.item_money.setText("-" + info.countAmount);
            try {
                Date date = sdfFull.parse(info.createTime);
                expInfoHolder.item_time.setText(sdf.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        L.e("getItemViewType" + position);
        // Out-of-range positions fall back to TYPE_INC instead of throwing.
        if (position >= 0 && position < labels.size()) {
            return labels.get(position).traYype;
        }
        return TYPE_INC;
    }


    @Override
    public int getItemCount() {
        return labels.size();
    }


}
