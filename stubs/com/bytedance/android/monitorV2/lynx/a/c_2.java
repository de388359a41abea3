// Stand-in for the hybrid monitor's blank-screen detector types.
package com.bytedance.android.monitorV2.lynx.a;

import android.view.View;

public final class c_2 {
    private c_2() {
    }

    /** Told when a detection starts and ends, and what share of the view was blank. */
    public interface c_3 {
        void a(View view, String type, long startTime, long endTime);

        void a(View view, String type, float blankPercent);
    }
}
