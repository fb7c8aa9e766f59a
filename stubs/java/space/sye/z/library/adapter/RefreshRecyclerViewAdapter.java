package space.sye.z.library.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for RecyclerViewManager's RefreshRecyclerViewAdapter: wraps the app's adapter, shows
 * header views above its rows and reports row clicks with the app's own positions (headers not
 * counted).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RefreshRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View type of a header row; far from any type an app adapter would use. */
    private static final int TYPE_HEADER = Integer.MIN_VALUE + 0x4845;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    private final RecyclerView.Adapter inner;
    private final List<View> headers = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public RefreshRecyclerViewAdapter(RecyclerView.Adapter<?> adapter) {
        this.inner = adapter;
        inner.registerAdapterDataObserver(new ShiftingObserver());
    }

    /** Adds a header below the existing ones; a header already shown is left where it is. */
    public void addHeaderView(View header) {
        if (header == null || headers.contains(header)) {
            return;
        }
        headers.add(header);
        notifyItemInserted(headers.size() - 1);
    }

    public void removeHeaderView(View header) {
        int index = headers.indexOf(header);
        if (index < 0) {
            return;
        }
        headers.remove(index);
        notifyItemRemoved(index);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public int getHeaderCount() {
        return headers.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER;
        }
        return inner.getItemViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            FrameLayout box = new FrameLayout(parent.getContext());
            box.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderHolder(box);
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<Object>());
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof HeaderHolder) {
            bindHeader((ViewGroup) holder.itemView, headers.get(position));
            return;
        }
        inner.onBindViewHolder(holder, position - headers.size(), payloads);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (onItemClickListener != null && adapterPosition >= headers.size()) {
                        onItemClickListener.onItemClick(holder, adapterPosition - headers.size());
                    }
                }
            });
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof HeaderHolder)) {
            inner.onViewRecycled(holder);
        }
    }

    /** Moves the header view into this row's box (it may still sit in a box recycled earlier). */
    private static void bindHeader(ViewGroup box, View header) {
        if (header.getParent() == box) {
            return;
        }
        box.removeAllViews();
        ViewParent oldParent = header.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(header);
        }
        box.addView(header);
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /** Passes the app adapter's change notices on, moved down by the header rows. */
    private class ShiftingObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + headers.size(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + headers.size(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + headers.size(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (itemCount == 1) {
                notifyItemMoved(fromPosition + headers.size(), toPosition + headers.size());
            } else {
                notifyDataSetChanged();
            }
        }
    }
}
