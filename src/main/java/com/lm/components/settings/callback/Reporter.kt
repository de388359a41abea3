package com.lm.components.settings.callback

interface Reporter {

    /**
     * Called from init with string-only params.
     */
    fun report(event: String, params: Map<String, String>?)
}
