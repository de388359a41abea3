package com.bytedance.heycan.mediaselector.config

/**
 * The name the selector's callers use for [MediaType2].
 */
typealias MediaType = MediaType2
