/*
 * Wraps kotlinx.coroutines launch and withContext with fixed dispatchers. Three launchers start a
 * coroutine in a given scope, GlobalScope by default, on Main, IO or Default, and two suspend
 * helpers switch to IO or Default and return the block's result. The other top-level functions,
 * except withUi and bindUi, and every CoroutineUtils member forward to one of these in
 * GlobalScope, so they differ only in name. Jobs launched in GlobalScope are not tied to any
 * lifecycle, so callers keep and cancel the returned Job where that matters.
 */
package com.bytedance.heycan.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import com.bytedance.heycan.util.thread.runOnMainThread
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * withIoContext and launchInScopeOnIo run on Dispatchers.IO, withDefaultContext and launchInScopeOnDefault on Dispatchers.Default.
 * launchInScopeOnMain alone runs on Dispatchers.Main.
 */
suspend inline fun <T> withIoContext(noinline block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)
suspend inline fun <T> withDefaultContext(noinline block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Default, block)

/**
 * The block is noinline because it is passed on as a value to launch rather than called in place.
 */
inline fun launchInScopeOnMain(scope: CoroutineScope = GlobalScope, noinline block: suspend CoroutineScope.() -> Unit) = scope.launch(Dispatchers.Main,
    block = block)

inline fun launchInScopeOnIo(scope: CoroutineScope = GlobalScope, noinline block: suspend CoroutineScope.() -> Unit) = scope.launch(Dispatchers.IO,
    block = block)

inline fun launchInScopeOnDefault(scope: CoroutineScope = GlobalScope, noinline block: suspend CoroutineScope.() -> Unit) = scope.launch(Dispatchers.Default,
    block = block)

// The names the callers use for the same dispatch: launchers on Main are launchInScopeOnMain, on IO
// launchInScopeOnIo; the suspend helpers on IO are withIoContext.

fun launchInScope(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnMain(block = block)
/**
 * These launchers all start on Dispatchers.Main in GlobalScope, whatever their names suggest.
 */
fun launchUi(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnMain(block = block)
fun launchMain(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnMain(block = block)
fun launchOnMain(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnMain(block = block)
fun launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnMain(block = block)

/**
 * These four start on Dispatchers.IO in GlobalScope, despite names such as launchTask.
 */
fun launchOnIo(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnIo(block = block)
fun launchBackground(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnIo(block = block)
fun launchInBackground(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnIo(block = block)
fun launchTask(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnIo(block = block)

/**
 * Each of these five suspends the caller, runs the block on Dispatchers.IO and resumes with its
 * return value; an exception thrown in the block is rethrown to the caller.
 */
suspend fun <T> withIo(block: suspend CoroutineScope.() -> T): T = withIoContext(block)
suspend fun <T> withBackground(block: suspend CoroutineScope.() -> T): T = withIoContext(block)
suspend fun <T> switchContext(block: suspend CoroutineScope.() -> T): T = withIoContext(block)
suspend fun <T> awaitTask(block: suspend CoroutineScope.() -> T): T = withIoContext(block)
suspend fun <T> withWorkerContext(block: suspend CoroutineScope.() -> T): T = withIoContext(block)

/**
 * Switches to Dispatchers.Main; unlike bindUi, it suspends and returns the block's result.
 */
suspend fun <T> withUi(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

/**
 * Runs the block on the main thread: at once when already there, else posted.
 */
fun bindUi(block: () -> Unit) = runOnMainThread(block)

/**
 * Repeats the same forwarders under the object name, so the member and top-level forms behave the
 * same.
 */
object CoroutineUtils {
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnMain(block = block)
    fun launchInScope(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnMain(block = block)
    fun launchInContext(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnMain(block = block)
    fun launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnMain(block = block)
    fun launchOnMain(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnMain(block = block)

    // The call is fully qualified so that it reaches the top-level launcher; an unqualified call
    // would resolve to this member and call itself.
    fun launchInScopeOnIo(block: suspend CoroutineScope.() -> Unit): Job =
        com.bytedance.heycan.util.launchInScopeOnIo(block = block)
    // These four call the member launchInScopeOnIo above, so they too start on IO in GlobalScope.
    fun launchAsync(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnIo(block)
    fun launchInBackground(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnIo(block)
    fun launchBackground(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnIo(block)
    fun launchJob(block: suspend CoroutineScope.() -> Unit): Job = launchInScopeOnIo(block)

    // Despite names like awaitInScope or withScope, each of these runs the block on Dispatchers.IO
    // via withIoContext.
    suspend fun <T> awaitInScope(block: suspend CoroutineScope.() -> T): T = withIoContext(block)
    suspend fun <T> withBackgroundContext(block: suspend CoroutineScope.() -> T): T = withIoContext(block)
    suspend fun <T> withBackground(block: suspend CoroutineScope.() -> T): T = withIoContext(block)
    suspend fun <T> withScope(block: suspend CoroutineScope.() -> T): T = withIoContext(block)
}
