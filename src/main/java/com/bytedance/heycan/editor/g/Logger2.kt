/*
 * Singleton LogDelegate that forwards each call unchanged to its delegate, and the default
 * delegate discards every message. Overrides inherit the interface's default values, so callers of
 * Logger2 may leave out throwable on debug and error.
 */
package com.bytedance.heycan.editor.g

object Logger2 : LogDelegate {

    private var delegate: LogDelegate = object : LogDelegate {

        override fun info(tag: String, msg: String) = Unit

        override fun debug(tag: String, msg: String, throwable: Throwable?) = Unit

        override fun warn(tag: String, msg: String) = Unit

        override fun error(tag: String, msg: String, throwable: Throwable?) = Unit
    }

    override fun info(tag: String, msg: String) {
        delegate.info(tag, msg)
    }

    override fun warn(tag: String, msg: String) {
        delegate.warn(tag, msg)
    }

    override fun debug(tag: String, msg: String, throwable: Throwable?) {
        delegate.debug(tag, msg, throwable)
    }

    override fun error(tag: String, msg: String, throwable: Throwable?) {
        delegate.error(tag, msg, throwable)
    }

}
