/*
 * Forwards a view click to an ItemClickCallback along with the fixed position the listener was
 * built with, so one callback can serve many views and still tell them apart.
 */
package com.bytedance.heycan.homepage.listener;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

	public interface ItemClickCallback {
		void onItemClick(int position, View view);
	}

	final ItemClickCallback callback;
	final int position;

	public ItemClickListener(ItemClickCallback callback, int position) {
		this.callback = callback;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		this.callback.onItemClick(this.position, view);
	}
}
