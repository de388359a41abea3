/*
 * Abstract broadcast receiver base with no members of its own.
 */
package com.bytedance.heycan.account.setting.bind.broadcast

import android.content.BroadcastReceiver

abstract class AppBindBroadcastReceiver : BroadcastReceiver()
