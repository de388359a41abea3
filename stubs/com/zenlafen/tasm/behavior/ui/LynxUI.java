// Stand-in for the template engine's element backed by an Android view, which it makes once.
package com.zenlafen.tasm.behavior.ui;

import android.content.Context;
import android.view.View;

import com.zenlafen.tasm.behavior.LynxContext;

public abstract class LynxUI<T extends View> extends LynxBaseUI {
    protected T mView;

    public LynxUI(LynxContext context) {
        super(context);
    }

    protected abstract T createView(Context context);

    public T getView() {
        if (mView == null) {
            mView = createView(mContext);
        }
        return mView;
    }

    @Override
    public void initialize() {
        getView();
    }
}
