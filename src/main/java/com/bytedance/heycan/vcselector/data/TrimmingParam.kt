/*
 * Trim range given by start and end values, whose difference is the duration.
 */
package com.bytedance.heycan.vcselector.data

/**
 * 裁剪参数
 */
data class TrimmingParam(val start: Long, val end: Long) {

    fun duration() = end - start
}
