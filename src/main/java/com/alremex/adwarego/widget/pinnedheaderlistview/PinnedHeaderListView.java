package com.alremex.adwarego.widget.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.alremex.adwarego.widget.refresh.GetMoreListView;

/**
 * 分组列表: a load-more list whose adapter mixes section header rows with item rows. The header of
 * the section at the top stays pinned above the rows; the next section's header pushes it up.
 */
public class PinnedHeaderListView extends GetMoreListView {
    private PinnedSectionedHeaderAdapter mAdapter;
    private View mCurrentHeader;
    private int mCurrentHeaderViewType = 0;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
        mCurrentHeader = null;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAdapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (first < 0 || first >= mAdapter.getCount()) {
            return;
        }
        int section = mAdapter.getSectionForPosition(first);
        if (section < 0) {
            return;
        }
        int viewType = mAdapter.getSectionHeaderViewType(section);
        View header = mAdapter.getSectionHeaderView(section,
                viewType == mCurrentHeaderViewType ? mCurrentHeader : null, this);
        mCurrentHeader = header;
        mCurrentHeaderViewType = viewType;
        measureHeader(header);
        int headerHeight = header.getMeasuredHeight();

        // The next section's header row, once it reaches the pinned one, pushes it up.
        float offset = 0;
        for (int i = 1; i < getChildCount() && first + i < mAdapter.getCount(); i++) {
            if (mAdapter.isSectionHeader(first + i)) {
                int top = getChildAt(i).getTop();
                if (top < headerHeight) {
                    offset = top - headerHeight;
                }
                break;
            }
        }

        canvas.save();
        canvas.translate(getPaddingLeft(), offset);
        canvas.clipRect(0, 0, header.getMeasuredWidth(), headerHeight);
        header.draw(canvas);
        canvas.restore();
    }

    /** The pinned header is not a child of the list, so it is measured and laid out here. */
    private void measureHeader(View header) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    /**
     * 分组适配器: positions count header rows and item rows together.
     */
    public interface PinnedSectionedHeaderAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        int getPositionInSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        int getSectionHeaderViewType(int section);

        int getCount();
    }
}
