// Stands in for the effect SDK's log facade: writes to the Android log.
package common.core.logger

import android.util.Log

object Logger {
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
