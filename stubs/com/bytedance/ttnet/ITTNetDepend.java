// Stand-in for the TTNet host dependency an app hands to TTNetInit: a() the app context.
package com.bytedance.ttnet;

import android.content.Context;

public interface ITTNetDepend {
    Context a();
}
