package com.bytedance.ies.xelement

import android.content.Context

class ViewProviderHolder private constructor(val viewProvider: ((Context) -> c_2)) {

    class Builder {
        private lateinit var provider : (Context) -> c_2

        fun setProvider(f : (Context) -> c_2) : Builder {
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
