/*
 * Click listener that remembers a fixed item position and forwards each click, together with the
 * clicked view, to a shared callback.
 */
package com.bytedance.heycan.mediaselector.listener;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {
    final ItemClickCallback callback;
    final int position;

    public PositionClickListener(ItemClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        callback.onItemClick(position,v);
    }

    public interface ItemClickCallback{
        void onItemClick(int position, View v);
    }
}
