package com.lm.components.push.api

/**
 * The kind of work handed to the push thread pool.
 */
enum class PushPriority {
    IO, NETWORK, DATABASE, IMMEDIATE, BACKGROUND
}
