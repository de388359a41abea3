/*
 * Sealed base type that bridge methods such as app.getSettings return as their result.
 */
package com.lm.components.lynx.bridge

sealed class BridgeResult
