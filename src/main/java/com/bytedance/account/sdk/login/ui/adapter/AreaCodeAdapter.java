/*
 * Lists area codes in a sectioned list. Entries are grouped under a header holding the first
 * character of their pinyin, and a leading run of type 1 entries is grouped under an empty header.
 * setAreaCodes copies the list and calls notifyDataSetChanged, which makes the base adapter run
 * layoutSections. layoutSections records section sizes through addSection and marks which rows
 * show a divider. getItemView then binds each entry by its item index and reports taps to the
 * public listener with that index.
 */
package com.bytedance.account.sdk.login.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.account.sdk.login.config.AccountInfo;
import com.bytedance.account.sdk.login.config.ColorConfig;
import com.bytedance.account.sdk.login.config.LoginPageConfig;
import com.bytedance.heycan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for area codes.
 */
public class AreaCodeAdapter extends SectionedAdapter<String> {
    /**
     * Colors from the login page config. They stay null when the config or its page config is
     * missing, and then rows keep their layout colors.
     */
    private ColorConfig style;
    private final List<AccountInfo> areaCodes = new ArrayList<>();
    private final LayoutInflater inflater;
    /**
     * Receives the item index, not the list row, of a tapped area code; while it is null, taps are
     * ignored.
     */
    public OnAreaCodeClickListener listener;

    public AreaCodeAdapter(Context context, LoginPageConfig loginPageConfig) {
        super(context);
        if (loginPageConfig != null) {
            if (loginPageConfig.pageConfig != null) {
                style = loginPageConfig.pageConfig.colorConfig;
            }
        }
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    protected View createSectionView(Context context, ViewGroup parent) {
        // The letter's text view is cached in the tag so bindSectionView can reach it without
        // another lookup.
        final View v = inflater.inflate(R.layout.account_x_item_area_code_section, parent, false);
        final SectionHeaderHolder holder = new SectionHeaderHolder();
        holder.letterView = v.findViewById(R.id.tv_letter);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindSectionView(boolean pinned, int sectionIndex, View view, String value) {
        final SectionHeaderHolder holder = (SectionHeaderHolder) view.getTag();
        holder.letterView.setText(value);
    }

    /**
     * Walks the entries once in order, counting the current run in firstIndex and closing it with
     * addSection when the header changes. Entries must already be ordered so that equal first
     * letters are adjacent, or a letter gets several sections. Example with pinyins a1, a2, b1: a1
     * and a2 build run a of 2. b1 closes it with addSection(2, "a") and hides a2's divider, then,
     * being the last entry, adds section b of 1.
     */
    @Override
    protected void layoutSections() {
        if (areaCodes.size() <= 0) {
            return;
        }
        int size = areaCodes.size();
        String preName = "";
        int firstIndex = 0;
        for (int i = 0; i < size; i++) {
            AccountInfo code = areaCodes.get(i);
            if (code == null) {
                return;
            }
            // Every entry shows a divider unless it ends a section, where the flag is cleared
            // further on.
            code.showDivider = true;
            // Type 1 entries only extend the leading run, which has no header letter.
            if (code.type == 1) {
                ++firstIndex;
                continue;
            } else if (code.type == 2 && preName.equals("")) {
                if (firstIndex > 0) {
                    addSection(firstIndex, preName);
                    if (areaCodes.get(i - 1) != null) {
                        areaCodes.get(i - 1).showDivider = false;
                    }
                    firstIndex = 0;
                }
                preName = "";
            }
            if (TextUtils.isEmpty(code.pinyin)) {
                return;
            }
            // The header is the pinyin's first character, so grouping is by that exact character.
            String headerName = String.valueOf(code.pinyin.charAt(0));
            // Same letter, or the first lettered entry after the leading run: extend the current
            // run, and on the last entry close it.
            if (TextUtils.isEmpty(preName) || preName.equals(headerName)) {
                preName = headerName;
                if (i == size - 1) {
                    code.showDivider = false;
                    ++firstIndex;
                    if (firstIndex > 0) {
                        addSection(firstIndex, preName);
                    }
                    return;
                }
                firstIndex++;
            } else {
                // A new letter closes the previous run and hides the divider of its last entry,
                // then starts a run of one.
                if (firstIndex > 0) {
                    addSection(firstIndex, preName);
                    if (areaCodes.get(i - 1) != null) {
                        areaCodes.get(i - 1).showDivider = false;
                    }
                    firstIndex = 0;
                }
                preName = headerName;
                ++firstIndex;
                // a last area that opens a letter closes that letter's section too
                if (i == size - 1) {
                    code.showDivider = false;
                    addSection(firstIndex, preName);
                }
            }
        }
    }

    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent,
                               boolean isFirst, boolean isLast) {
        AreaCodeItemHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.account_x_item_area_code, parent, false);
            holder = new AreaCodeItemHolder();

            holder.itemView = convertView;
            holder.nameView = convertView.findViewById(R.id.tv_area_name);
            holder.codeView = convertView.findViewById(R.id.tv_area_code);
            holder.dividerView = convertView.findViewById(R.id.divider);
            // Colors are applied only when a row is inflated, since recycled rows keep them.
            if (style != null) {
                holder.nameView.setTextColor(style.mainTextColor);
                holder.codeView.setTextColor(style.subTextColor);
                holder.dividerView.setBackgroundColor(style.borderColor);
            }
            convertView.setTag(holder);
        } else {
            holder = (AreaCodeItemHolder) convertView.getTag();
        }

        // position is an item index already mapped from the list row by the base adapter, so
        // header rows never reach here. A null return makes the base getView throw
        // NullPointerException.
        final AccountInfo code = areaCodes.get(position);
        if (code == null) {
            return null;
        }

        holder.nameView.setText(code.name);
        holder.codeView.setText("+" + code.dialCode);
        if (code.showDivider) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
        // The listener is reassigned on every bind so a recycled row reports its current index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAreaCodeSelected(position);
                }
            }
        });
        return convertView;
    }

    @Override
    protected int getItemCount() {
        return areaCodes.size();
    }

    @Override
    public Object getRawItem(int position) {
        // Out-of-range indexes give null instead of throwing.
        if (position >= 0 && position < areaCodes.size()) {
            return areaCodes.get(position);
        }
        return null;
    }

    /**
     * The entries are copied into the adapter's own list, and null or empty input leaves it empty.
     * The notify call then rebuilds the sections right away.
     */
    public void setAreaCodes(List<AccountInfo> codes) {
        areaCodes.clear();
        if (codes != null && codes.size() > 0) {
            areaCodes.addAll(codes);
        }
        notifyDataSetChanged();
    }

    private static final class SectionHeaderHolder {
        TextView letterView;
    }

    private static final class AreaCodeItemHolder {
        View itemView;
        TextView nameView;
        TextView codeView;
        View dividerView;
    }

    public interface OnAreaCodeClickListener {
        void onAreaCodeSelected(int index);
    }
}
