/*
 * Logger2 that discards every message; CodecLogger uses one until setLogger replaces it.
 */
package com.bytedance.heycan.codec.log

class NoOpLogger : Logger2 {
    override fun info(tag: String, msg: String) {
    }

    override fun warn(tag: String, msg: String, e: Throwable?) {
    }

    override fun debug(tag: String, msg: String) {
    }

    override fun error(tag: String, msg: String, e: Throwable?) {
    }
}
