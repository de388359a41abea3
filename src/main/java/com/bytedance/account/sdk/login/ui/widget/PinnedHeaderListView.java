/*
 * The list registers itself as its own scroll listener and keeps any caller's listener in
 * outerListener, forwarding every event to it. On setAdapter, an adapter that implements
 * PinnedHeaderProvider supplies its header views, and one visible flag and one top offset are made
 * per header. On each scroll, configurePinnedHeader calls back setHeaderInvisible,
 * setHeaderPinnedAtTop or setFadingHeader to update those arrays. dispatchDraw then paints each
 * visible header over the rows at its offset.
 */
package com.bytedance.account.sdk.login.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps its adapter's section header pinned over the top of the list while it
 * scrolls.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The adapter side: it supplies the header views and sets their state on each scroll.
     */
    public interface PinnedHeaderProvider {
        int getPinnedHeaderCount();

        View getPinnedHeaderView(int index, View convertView, ViewGroup parent);

        void configurePinnedHeader(PinnedHeaderListView listView);

        int getPinnedHeaderState(int position);
    }

    private PinnedHeaderProvider provider;
    /**
     * Parallel arrays indexed by header number. They always have the same length, are rebuilt
     * together in setAdapter, and are empty for an adapter that is not a provider.
     */
    private View[] headers = new View[0];
    private boolean[] visible = new boolean[0];
    private int[] tops = new int[0];
    private OnScrollListener outerListener;

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super because the override below only stores the listener; calling it would leave
        // this view unregistered.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter gives a null provider and zero headers, so nothing is pinned and
        // onScroll only forwards events.
        provider = adapter instanceof PinnedHeaderProvider ? (PinnedHeaderProvider) adapter : null;
        int count = provider != null ? provider.getPinnedHeaderCount() : 0;
        headers = new View[count];
        visible = new boolean[count];
        tops = new int[count];
        for (int i = 0; i < count; i++) {
            // Each header view is made once per adapter, with no convertView and this list as
            // parent, and is reused for every draw.
            headers[i] = provider.getPinnedHeaderView(i, null, this);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stored rather than registered, so this view keeps receiving scroll events itself and
        // passes them on.
        outerListener = listener;
    }

    public void setHeaderInvisible(int index, boolean animate) {
        // The index must be non-negative; indexes past the end are ignored.
        if (index < visible.length) {
            visible[index] = false;
        }
    }

    public void setHeaderPinnedAtTop(int index, int top, boolean animate) {
        if (index < visible.length) {
            visible[index] = true;
            // top is the vertical offset in list coordinates that dispatchDraw translates by.
            tops[index] = top;
        }
    }

    /**
     * The header is pushed up by the next section's header as that one reaches the top.
     */
    public void setFadingHeader(int index, int position, boolean fade) {
        if (index >= headers.length || headers[index] == null) {
            return;
        }
        // The first visible row, whose bottom pushes the header up.
        View first = getChildAt(0);
        if (fade && first != null) {
            int height = headers[index].getMeasuredHeight();
            int bottom = first.getBottom();
            // A header of height 40 over a first row ending at 25 gets top -15, sliding it up
            // 15px. A bottom of 40 or more gives 0. Before the first draw the measured height is
            // 0, giving 0. With fade false, the top is left unchanged.
            tops[index] = bottom < height ? bottom - height : 0;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerListener != null) {
            outerListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (provider != null) {
            // Headers are painted in dispatchDraw, not laid out as children, so moving them needs
            // a redraw.
            provider.configurePinnedHeader(this);
            invalidate();
        }
        if (outerListener != null) {
            outerListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rows are drawn first, so the headers land on top of them.
        super.dispatchDraw(canvas);
        for (int i = 0; i < headers.length; i++) {
            View header = headers[i];
            if (header == null || !visible[i]) {
                continue;
            }
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // Width is exactly the list's content width; height is unspecified, so the header
            // takes its natural height. It is re-measured on every draw.
            header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, width, header.getMeasuredHeight());
            canvas.save();
            // Shifts by the left padding and the header's top offset; save and restore keep the
            // shift from reaching later drawing.
            canvas.translate(getPaddingLeft(), tops[i]);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
