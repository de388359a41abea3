package com.bytedance.heycan.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ax
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * withContextA and launchInScopeB share ax.c(), and withContextB and launchInScopeC share ax.a().
 * launchInScopeA alone uses ax.b().
 */
suspend inline fun <T> withContextA(noinline block: suspend CoroutineScope.() -> T): T = withContext(ax.c(), block)
suspend inline fun <T> withContextB(noinline block: suspend CoroutineScope.() -> T): T = withContext(ax.a(), block)

/**
 * Defaults to GlobalScope, so the job outlives any screen unless a scope is passed.
 */
inline fun launchInScopeA(scope: CoroutineScope = GlobalScope, noinline block: suspend CoroutineScope.() -> Unit) = scope.launch(ax.b(),
    block = block)

inline fun launchInScopeB(scope: CoroutineScope = GlobalScope, noinline block: suspend CoroutineScope.() -> Unit) = scope.launch(ax.c(),
    block = block)

inline fun launchInScopeC(scope: CoroutineScope = GlobalScope, noinline block: suspend CoroutineScope.() -> Unit) = scope.launch(ax.a(),
    block = block)
