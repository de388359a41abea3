/*
 * Holds typed references to the views of activity_web_view. mapBindings walks the inflated tree
 * once and fills an array of 8 slots. The private constructor then casts slots 1 to 7 into the
 * final fields, using the slot numbers given in sViewsWithIds. Because the layout declares no
 * variables and no observable fields, the binding lifecycle methods do nothing and report nothing
 * pending.
 */
package com.bytedance.heycan.webview.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.R;
import com.bytedance.heycan.webview.HeycanWebView;

/**
 * Binding of activity_web_view: the web view, the title bar with its back button and title, the
 * progress bar, and the loading layout with its error text. The layout has no variables.
 */
public class WebViewBinding extends ViewDataBinding {
    /**
     * Maps each view id to its slot in the array that mapBindings returns. The constructor reads
     * the same slot numbers back, so changing one here means changing the matching cast below.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.statusbar, 1);
        sViewsWithIds.put(R.id.backButton, 2);
        sViewsWithIds.put(R.id.titleText, 3);
        sViewsWithIds.put(R.id.progressBar, 4);
        sViewsWithIds.put(R.id.webView, 5);
        sViewsWithIds.put(R.id.loadingLayout, 6);
        sViewsWithIds.put(R.id.loadingErrorTextView, 7);
    }

    public final ConstraintLayout statusbar;
    public final View backButton;
    public final TextView titleText;
    public final ProgressBar progressBar;
    public final HeycanWebView webView;
    public final FrameLayout loadingLayout;
    public final TextView loadingErrorTextView;

    public WebViewBinding(DataBindingComponent bindingComponent, View root) {
        // 8 is the array size: slots 1 to 7 are read below, and slot 0 is not stored in any field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private WebViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 is the number of observable local fields, so onFieldChange has nothing to react to.
        super(bindingComponent, root, 0);
        // Each cast must match the view's class in the layout; a changed view type fails here with
        // a ClassCastException when the binding is built.
        this.statusbar = (ConstraintLayout) bindings[1];
        this.backButton = (View) bindings[2];
        this.titleText = (TextView) bindings[3];
        this.progressBar = (ProgressBar) bindings[4];
        this.webView = (HeycanWebView) bindings[5];
        this.loadingLayout = (FrameLayout) bindings[6];
        this.loadingErrorTextView = (TextView) bindings[7];
        // Tags the root so that the binding can later be found from the view itself.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
