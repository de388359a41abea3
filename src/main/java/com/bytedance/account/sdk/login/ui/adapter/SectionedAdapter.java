/*
 * Maps list rows onto sections, where each section occupies one header row followed by its items,
 * for a list view that pins the current section's header. Subclasses fill sections from
 * layoutSections through addSection. ensureLayout runs that lazily and caches the sections and the
 * row count until notifyDataSetChanged invalidates them. getView, getItemViewType, getItem,
 * toItemIndex and the pinned-header methods walk the same cumulative ranges to turn a row into a
 * section index and an item index. The one pinned header view is created by getPinnedHeaderView
 * and rebound on each configurePinnedHeader.
 */
package com.bytedance.account.sdk.login.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bytedance.account.sdk.login.ui.widget.PinnedHeaderListView;

import java.util.ArrayList;

/**
 * Adapter that groups items into sections, each preceded by a header row, and
 * supplies the pinned header for {@link PinnedHeaderListView}. Subclasses build
 * their sections in {@link #layoutSections} by calling {@link #addSection}.
 */
public abstract class SectionedAdapter<T> extends BaseAdapter implements
        PinnedHeaderListView.PinnedHeaderProvider {

    /**
     * count is the number of items, not counting the header row; value is what the header shows.
     */
    private static class Section<T> {
        public int count;
        public T value;
    }

    protected final Context context;

    // Cached sections
    private final ArrayList<Section<T>> sections = new ArrayList<Section<T>>();
    /**
     * Number of valid entries at the front of sections; entries past it are left over from an
     * earlier layout and get reused.
     */
    private int sectionCount = 0;

    // State
    private View pinnedView;
    /**
     * Stays true until notifyDataSetChanged clears it, so layoutSections runs once per data
     * change.
     */
    private boolean laidOut = false;

    // Cached count
    private int itemCount = 0;

    protected SectionedAdapter(Context context) {
        this.context = context;
    }

    /**
     * Entries are blanked rather than removed so addSection can reuse them.
     */
    protected void resetSections() {
        for (Section section : sections) {
            section.count = 0;
            section.value = null;
        }
        sectionCount = 0;
    }

    protected void addSection(int count, T section) {
        // Empty sections are rejected, because each section must hold at least one item after its
        // header.
        if (count <= 0) {
            throw new IllegalArgumentException("section count must be positive: " + count);
        }

        Section<T> entry;
        // A leftover entry past sectionCount is reused when one exists; otherwise the list grows.
        if (sections.size() > sectionCount) {
            entry = sections.get(sectionCount);
        } else {
            entry = new Section<T>();
            sections.add(entry);
        }
        entry.count = count;
        entry.value = section;
        ++sectionCount;
    }

    /**
     * The default adds no sections, which maps rows one-to-one onto items.
     */
    protected void layoutSections() {}

    protected abstract View createSectionView(Context context, ViewGroup parent);

    protected abstract void bindSectionView(boolean pinned, int section, View v, T value);

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ensureLayout();

        // Without sections, each row is the item with the same index.
        if (sectionCount <= 0) {
            return getItemView(position, view, parent, position == 0,
                    position == itemCount - 1);
        }

        int sectionStart = 0;
        int sectionEnd = -1;
        for (int i = 0; i < sectionCount; ++i) {
            final Section<?> section = sections.get(i);
            // A section covers count + 1 rows: its header, then its items. With sections of 2 and
            // 1 items, rows 0 to 2 belong to section 0 and rows 3 to 4 to section 1. Row 4 maps to
            // item 4 - 1 - 1 = 2, subtracting one header for each earlier section plus this one.
            sectionEnd = sectionStart + section.count + 1;
            if (position >= sectionStart && position < sectionEnd) {
                final int itemPosition = position - i - 1;
                final View v;
                if (position == sectionStart) {
                    v = getSectionView(i, view, parent);
                } else {
                    v = getItemView(itemPosition, view, parent,
                            position == sectionStart + 1, position == sectionEnd - 1);
                }
                // A null row view from the subclass is reported along with its section and
                // positions.
                if (v == null) {
                    throw new NullPointerException("View should not be null, section: " + i
                            + " position: " + position + " itemPos: " + itemPosition);
                }
                return v;
            }
            sectionStart = sectionEnd;
        }

        // Rows past the last section are out of range.
        throw new ArrayIndexOutOfBoundsException(position);
    }

    protected View getSectionView(int sectionIndex, View view, ViewGroup parent) {
        // Reuse the recycled view if there is one
        if (view == null) {
            view = createSectionView(context, parent);
        }
        // Inline headers are bound with pinned set to false; the pinned copy is bound with true.
        bindSectionView(false, sectionIndex, view, sections.get(sectionIndex).value);
        return view;
    }

    protected abstract View getItemView(int itemIndex, View ConvertView, ViewGroup parent,
            boolean first, boolean last);

    protected int getItemType(int itemIndex) {
        return 0;
    }

    @Override
    public int getPinnedHeaderCount() {
        return 1;
    }

    @Override
    public View getPinnedHeaderView(int i, View view, ViewGroup viewGroup) {
        // A single header view is created and kept, made unfocusable and disabled so it takes no
        // input.
        if (pinnedView == null) {
            final View v = createSectionView(context, viewGroup);
            v.setFocusable(false);
            v.setEnabled(false);
            pinnedView = v;
        }
        return pinnedView;
    }

    @Override
    public void configurePinnedHeader(PinnedHeaderListView v) {
        // pinnedView must already exist from getPinnedHeaderView, since it is bound here without a
        // null check.
        ensureLayout();

        int count = getCount();
        if (count == 0) {
            v.setHeaderInvisible(0, false);
            return;
        }

        final int position = v.getFirstVisiblePosition();
        // The first visible row is shifted by the list's own header views to line up with adapter
        // rows; a result of -1 hides the pinned header.
        final int section = getSectionIndex(position - v.getHeaderViewsCount());
        if (section == -1) {
            v.setHeaderInvisible(0, false);
            return;
        }

        bindSectionView(true, section, pinnedView, sections.get(section).value);
        v.setHeaderPinnedAtTop(0, 0, false);
        // The header fades while the first visible row is the last row of its section, just before
        // the next section starts. With sections of 2 and 1 items, section 1 starts at row 3, so
        // at row 2 the header of section 0 fades.
        v.setFadingHeader(0, position, position - v.getHeaderViewsCount() ==
                getSectionPosition(section + 1) - 1);
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // Header rows are disabled, so not all items are enabled.
        return false;
    }

    @Override
    public final int getViewTypeCount() {
        // Type 0 is reserved for headers, so item types are shifted up by one.
        return getItemTypeCount() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        ensureLayout();

        int sectionCount = this.sectionCount;
        if (sectionCount <= 0) {
            final int type = getItemType(position);
            // -1 is passed through unshifted, matching the framework value that keeps a row out of
            // recycling.
            if (type != -1) {
                return type + 1;
            }
            return type;
        }
        int sectionStart = 0;
        int sectionEnd = -1;
        for (int i = 0; i < sectionCount; ++i) {
            final Section<?> section = sections.get(i);
            sectionEnd = sectionStart + section.count + 1;
            if (position >= sectionStart && position < sectionEnd) {
                if (position == sectionStart) {
                    return 0;
                }
                final int type = getItemType(position - i - 1);
                if (type != -1) {
                    return type + 1;
                }
                return type;
            }
            sectionStart = sectionEnd;
        }
        return -1;
    }

    protected int getItemTypeCount() {
        return 1;
    }

    @Override
    public final int getCount() {
        ensureLayout();
        return itemCount;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Header rows and out-of-range rows map to -1 and are disabled.
        final int itemIndex = toItemIndex(position);
        if (itemIndex < 0) {
            return false;
        }
        return isItemEnabled(itemIndex);
    }

    @Override
    public long getItemId(int position) {
        // The id is the list row itself, not tied to the item.
        return position;
    }

    @Override
    public final Object getItem(int position) {
        ensureLayout();

        int sectionStart = 0;
        int sectionEnd = -1;
        for (int i = 0; i < sectionCount; ++i) {
            final Section<?> section = sections.get(i);
            sectionEnd = sectionStart + section.count + 1;
            if (position >= sectionStart && position < sectionEnd) {
                if (position == sectionStart) {
                    // Header rows have no item.
                    return null;
                }
                return getRawItem(position - i - 1);
            }
            sectionStart = sectionEnd;
        }
        return null;
    }

    public abstract Object getRawItem(int itemIndex);

    protected boolean isItemEnabled(int itemIndex) {
        return true;
    }

    public int toItemIndex(int position) {
        ensureLayout();

        int count = getCount();
        // Rows outside the laid-out count map to -1.
        if (position < 0 || position >= count) {
            return -1;
        }

        int sectionStart = 0;
        int sectionEnd = -1;
        for (int i = 0; i < sectionCount; ++i) {
            final Section<?> section = sections.get(i);
            sectionEnd = sectionStart + section.count + 1;
            if (position >= sectionStart && position < sectionEnd) {
                if (position == sectionStart) {
                    return -1;
                }
                return position - i - 1;
            }
            sectionStart = sectionEnd;
        }
        return -1;
    }

    private int getSectionIndex(int position) {
        ensureLayout();

        int start = 0;
        int end = -1;
        for (int i = 0; i < sectionCount; ++i) {
            final Section<?> section = sections.get(i);
            end = start + section.count + 1;
            if (position >= start && position < end) {
                return i;
            }
            start = end;
        }
        return -1;
    }

    public T getSectionValue(int position) {
        int start = 0;
        int end = -1;
        for (int i = 0; i < sectionCount; ++i) {
            final Section<T> section = sections.get(i);
            end = start + section.count + 1;
            if (position >= start && position < end) {
                return sections.get(i).value;
            }
            start = end;
        }
        return null;
    }

    /**
     * Returns the row holding a section's header. Indexes below zero give 0, and indexes past the
     * last section give the total row count, which lets configurePinnedHeader ask about the
     * section after the last one.
     */
    private int getSectionPosition(int sectionIndex) {
        ensureLayout();

        if (sectionIndex < 0) {
            return 0;
        }

        if (sectionIndex >= sectionCount) {
            return getCount();
        }

        int position = 0;
        for (int i = 0; i < sectionCount; ++i) {
            if (i == sectionIndex) {
                break;
            }
            position += sections.get(i).count + 1;
        }
        return position;
    }

    private void ensureLayout() {
        if (laidOut) {
            return;
        }

        resetSections();
        layoutSections();
        // The row count is one header per section plus each item the subclass reports.
        itemCount = sectionCount + getItemCount();
        laidOut = true;
    }

    protected abstract int getItemCount();

    @Override
    public void notifyDataSetChanged() {
        // Layout is redone before notifying so getCount already reflects the new data when the
        // list asks.
        laidOut = false;
        ensureLayout();
        super.notifyDataSetChanged();
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Same value for every position.
        return android.widget.AdapterView.INVALID_POSITION;
    }
}
