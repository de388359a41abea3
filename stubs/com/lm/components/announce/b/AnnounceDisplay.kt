// Stand-in for the announce SDK's display callback, which the app implements: shows what a
// permission group is used for.
package com.lm.components.announce.b

import android.content.Context
import com.lm.components.announce.c.AnnounceInfo

interface AnnounceDisplay {
    fun show(context: Context, item: AnnounceInfo)
}
