/*
 * Indexes of the pending, failed and succeeded lists within each task group.
 */
package com.bytedance.heycan.task

const val STATE_PENDING = 0
const val STATE_FAILED = 1
const val STATE_SUCCESS = 2
