/*
 * A mutable, nullable box that holds one value of any type.
 */
package com.bytedance.sdk.bytebridge.base.model

class ValueHolder {
    var value: Any? = null
}
