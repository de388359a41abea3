/*
 * Wraps a function that creates a LynxVideoView from a Context and is assembled through Builder;
 * build throws if setProvider was never called, because provider is lateinit.
 */
package com.bytedance.ies.xelement

import android.content.Context

class ViewProviderHolder private constructor(val viewProvider: ((Context) -> LynxVideoView)) {

    class Builder {
        private lateinit var provider : (Context) -> LynxVideoView

        fun setProvider(provider : (Context) -> LynxVideoView) : Builder {
            this.provider = provider
            // Returns the same builder so that calls can be chained.
            return this
        }

        fun build() : ViewProviderHolder {
            return ViewProviderHolder(provider)
        }
    }
}
