package com.bytedance.ies.xelement

import android.content.Context

class ViewProviderHolder private constructor(val viewProvider: ((Context) -> EditPagerAdapter)) {

    class Builder {
        private lateinit var provider : (Context) -> EditPagerAdapter

        fun setProvider(f : (Context) -> EditPagerAdapter) : Builder {
            provider = f
            return this
        }

        /**
         * Throws UninitializedPropertyAccessException if setProvider was never called.
         */
        fun build() : ViewProviderHolder {
            return ViewProviderHolder(provider)
        }
    }
}
