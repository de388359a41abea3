/*
 * Re-notifies observers of a RectF LiveData by reassigning its current value, so in-place
 * mutations reach them.
 */
package com.bytedance.heycan.editor.util

import android.graphics.RectF
import androidx.lifecycle.MutableLiveData

fun MutableLiveData<RectF>.notifySelfChange() {
    value = value
}
