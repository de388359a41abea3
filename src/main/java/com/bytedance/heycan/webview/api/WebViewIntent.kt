/*
 * Builds an Intent that opens WebActivity, carrying a page URL and a hide-bar value as string
 * extras. The constructor is private, so instances come only through Builder, which companion
 * builder() returns. Values left unset go in as empty strings.
 */
package com.bytedance.heycan.webview.api

import android.content.Context
import android.content.Intent
import com.bytedance.heycan.webview.WebActivity

class WebViewIntent private constructor(context: Context, clazz: Class<*>): Intent(context, clazz) {

    class Builder(private val context: Context) {
        private var url: String = ""
        private var hideBar: String =""
        fun withUrl(url: String): Builder {
            this.url = url
            return this
        }
        fun withHideBar(hideBar: String): Builder {
            this.hideBar = hideBar
            return this
        }

        /**
         * Both extras are always written, under the keys "web_url" and "hide_bar", even when their
         * values are empty.
         */
        fun build(): Intent {
            val intent = WebViewIntent(context, WebActivity::class.java)
            intent.putExtra("web_url", this.url)
            intent.putExtra("hide_bar", this.hideBar)
            return intent
        }
    }

    companion object {
        fun builder(context: Context): Builder {
            return Builder(context)
        }
    }
}
