package com.bytedance.heycan.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * withContextA and launchInScopeB run on Dispatchers.IO, withContextB and launchInScopeC on Dispatchers.Default.
 * launchInScopeA alone runs on Dispatchers.Main.
 */
suspend inline fun <T> withContextA(noinline block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)
suspend inline fun <T> withContextB(noinline block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Default, block)

/**
 * Defaults to GlobalScope, so the job outlives any screen unless a scope is passed.
 */
inline fun launchInScopeA(scope: CoroutineScope = GlobalScope, noinline block: suspend CoroutineScope.() -> Unit) = scope.launch(Dispatchers.Main,
    block = block)

inline fun launchInScopeB(scope: CoroutineScope = GlobalScope, noinline block: suspend CoroutineScope.() -> Unit) = scope.launch(Dispatchers.IO,
    block = block)

inline fun launchInScopeC(scope: CoroutineScope = GlobalScope, noinline block: suspend CoroutineScope.() -> Unit) = scope.launch(Dispatchers.Default,
    block = block)
