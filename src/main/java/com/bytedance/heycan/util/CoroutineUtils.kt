package com.bytedance.heycan.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import com.bytedance.heycan.util.thread.runOnMainThread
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

// The names the callers use for the same dispatch: launchers on Main are launchInScopeA, on IO
// launchInScopeB; the suspend helpers on IO are withContextA.

fun launchInScope(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeA(block = block)
fun launchUi(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeA(block = block)
fun launchMain(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeA(block = block)
fun launchOnMain(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeA(block = block)
fun launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeA(block = block)

fun launchOnIo(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeB(block = block)
fun launchBackground(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeB(block = block)
fun launchInBackground(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeB(block = block)
fun launchTask(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeB(block = block)

suspend fun <T> withIo(block: suspend CoroutineScope.() -> T): T = withContextA(block)
suspend fun <T> withBackground(block: suspend CoroutineScope.() -> T): T = withContextA(block)
suspend fun <T> switchContext(block: suspend CoroutineScope.() -> T): T = withContextA(block)
suspend fun <T> awaitTask(block: suspend CoroutineScope.() -> T): T = withContextA(block)
suspend fun <T> withWorkerContext(block: suspend CoroutineScope.() -> T): T = withContextA(block)

suspend fun <T> withUi(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

/**
 * Runs the block on the main thread: at once when already there, else posted.
 */
fun bindUi(block: () -> Unit) = runOnMainThread(block)

object CoroutineUtils {
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeA(block = block)
    fun launchInScope(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeA(block = block)
    fun launchInContext(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeA(block = block)
    fun launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeA(block = block)
    fun launchOnMain(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeA(block = block)

    fun launchInScopeB(block: suspend CoroutineScope.() -> Unit): Job =
        com.bytedance.heycan.util.launchInScopeB(block = block)
    fun launchAsync(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeB(block)
    fun launchInBackground(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeB(block)
    fun launchBackground(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeB(block)
    fun launchJob(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeB(block)

    suspend fun <T> awaitInScope(block: suspend CoroutineScope.() -> T): T = withContextA(block)
    suspend fun <T> withBackgroundContext(block: suspend CoroutineScope.() -> T): T = withContextA(block)
    suspend fun <T> withBackground(block: suspend CoroutineScope.() -> T): T = withContextA(block)
    suspend fun <T> withScope(block: suspend CoroutineScope.() -> T): T = withContextA(block)
}
