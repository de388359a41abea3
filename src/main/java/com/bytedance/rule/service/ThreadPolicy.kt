/*
 * Holds one mutable thread count, which is zero until a caller sets it.
 */
package com.bytedance.rule.service

class ThreadPolicy {
    var threadCount = 0
}
