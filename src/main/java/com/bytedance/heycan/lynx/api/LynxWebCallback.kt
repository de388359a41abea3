package com.bytedance.heycan.lynx.api

/**
 * Host hooks for opening a URL and for loading a named resource, which reports progress, the
 * loaded path or a failure through Listener.
 */
interface LynxWebCallback {

    fun loadUrl(url: String)

    fun load(name: String, publicKey: String, host: String, md5: String, listener: Listener?)

    interface Listener {

        fun onProgress(progress: Int)

        fun onLoaded(path: String)

        fun onFailed(message: String)

    }

}
