/*
 * Stand-in for the click listener that the data-binding compiler generates for the publish
 * bindings: hands a click on to the binding with the id of the view's listener.
 */
package com.bytedance.heycan.publish.binding.listener;

import android.view.View;

public final class OnClickCallback implements View.OnClickListener {
    private final Listener listener;
    private final int sourceId;

    public OnClickCallback(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener.onClick(sourceId, view);
    }

    public interface Listener {
        void onClick(int sourceId, View view);
    }
}
