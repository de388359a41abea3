/*
 * Chooses where a bridge call runs. DEFAULT invokes the block at once on the calling thread. MAIN
 * and WORKER hand the block to postToMain or postToBackground on
 * LynxRuntimeInitializer.dependencies.threadHelper.
 */
package com.lm.components.lynx.bridge.annotation

import com.lm.components.lynx.LynxRuntimeInitializer

enum class CallThread {  //定义的是枚举类
    DEFAULT, MAIN, WORKER;

    fun execute(block: () -> Unit) {
        when (this) {
            DEFAULT -> {
                block()//执行的是lambda块
            }

            MAIN -> {
                LynxRuntimeInitializer.dependencies
                    .threadHelper.postToMain {
                    block()
                }

            }

            WORKER -> {
                LynxRuntimeInitializer.dependencies
                    .threadHelper.postToBackground {
                    block()
                }

            }
        }
    }
}
