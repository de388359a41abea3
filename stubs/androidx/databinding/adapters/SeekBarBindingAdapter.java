/*
 * Stand-in for the AndroidX data-binding runtime (not served; its common part, databinding-common,
 * is): binding adapter for a SeekBar's progress.
 */
package androidx.databinding.adapters;

import android.widget.SeekBar;

public final class SeekBarBindingAdapter {
    private SeekBarBindingAdapter() {
    }

    /** Sets progress only when it differs, so no needless change callback fires. */
    public static void setProgress(SeekBar view, int progress) {
        if (view.getProgress() != progress) {
            view.setProgress(progress);
        }
    }
}
