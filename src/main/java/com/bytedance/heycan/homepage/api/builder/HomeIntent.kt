/*
 * Builds the intent that starts MainActivity. Callers get a Builder from builder(), may pick a
 * Tab, then call build(). The private constructor leaves the builder as the only way to create
 * one. The "login" extra is always written, while "selected_tab" is added only after setTab has
 * been called.
 */
package com.bytedance.heycan.homepage.api.builder

import android.content.Context
import android.content.Intent
import com.bytedance.heycan.homepage.MainActivity

/**
 * Intent to open [MainActivity]
 */
class HomeIntent private constructor(context: Context, clazz: Class<*>) : Intent(context, clazz) {

    enum class Tab {
        FEED, UPLOAD, PROFILE;
    }

    class Builder(private val context: Context, private val startLogin: Boolean) {
        private var selectedTab: String? = null

        fun setTab(tab: Tab): Builder {
            // Each Tab maps to the string stored under "selected_tab"; calling setTab again
            // replaces the earlier choice.
            selectedTab = when (tab) {
                Tab.FEED -> "material"
                Tab.PROFILE -> "profile"
                Tab.UPLOAD -> "material_upload"
            }
            return this
        }

        fun build(): HomeIntent {
            val intent = HomeIntent(context, MainActivity::class.java)
            intent.putExtra("login", startLogin)
            selectedTab?.let {
                intent.putExtra("selected_tab", it)
            }
            return intent
        }

    }

    companion object {

        fun builder(context: Context, startLogin: Boolean = false): Builder {
            return Builder(context, startLogin)
        }

    }
}
