// Stand-in for the template engine's list element on a RecyclerView (made by a()), with its page
// methods scrollToPosition and getVisibleCells.
package com.zenlafen.tasm.behavior.ui.list;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlafen.react.bridge.Callback;
import com.zenlafen.react.bridge.JavaOnlyArray;
import com.zenlafen.react.bridge.JavaOnlyMap;
import com.zenlafen.react.bridge.ReadableMap;
import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.ui.UIGroup;

/**
 * Builds a RecyclerView with a vertical linear layout; scrollToPosition answers the callback 4
 * when position is absent, else 0, and getVisibleCells gives each attached row's adapter position.
 */
public class UIList extends UIGroup<RecyclerView> {
    public UIList(LynxContext context) {
        super(context);
    }

    protected RecyclerView a(Context context) {
        return new RecyclerView(context);
    }

    @Override
    protected RecyclerView createView(Context context) {
        RecyclerView view = a(context);
        view.setLayoutManager(new LinearLayoutManager(context));
        return view;
    }

    public void scrollToPosition(ReadableMap params, Callback callback) {
        if (!params.hasKey("position")) {
            callback.invoke(4, "position is missing");
            return;
        }
        getView().scrollToPosition(params.getInt("position"));
        callback.invoke(0);
    }

    public void getVisibleCells(Callback callback) {
        JavaOnlyArray cells = new JavaOnlyArray();
        RecyclerView view = getView();
        for (int i = 0; i < view.getChildCount(); i++) {
            JavaOnlyMap cell = new JavaOnlyMap();
            cell.put("position", view.getChildAdapterPosition(view.getChildAt(i)));
            cells.add(cell);
        }
        callback.invoke(0, cells);
    }
}
