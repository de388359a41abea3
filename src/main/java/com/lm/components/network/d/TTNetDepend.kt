package com.lm.components.network.d

import android.content.Context
import com.bytedance.ttnet.ITTNetDepend
import com.lm.components.network.NetworkCallback
import com.lm.components.network.NetworkManager

/**
 * The host side of TTNet: the app context the network stack runs in.
 */
class TTNetDepend(private val callback: NetworkCallback?) : ITTNetDepend {
    override fun a(): Context? = NetworkManager.instance().context
}
