// Stand-in for the hybrid monitor's holder of the view its module reports for (a).
package com.bytedance.android.monitorV2.lynx.jsb;

import com.zenlafen.tasm.LynxView;

public class a_2 {
    public LynxView a;
}
