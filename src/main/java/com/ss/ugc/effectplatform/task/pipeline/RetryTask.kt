/*
 * Runs a network request through a chain of steps and delivers the resulting model of type T,
 * trying up to retryCount times. Each attempt builds a fresh chain: the request goes through
 * EffectRequestStep, ResponseParseStep, NetworkFetchStep with responseModel, DataChecker, and
 * finally the editor from buildPipeline, which subclasses override to add processing. The outcome
 * is posted through runAsync to the callback stored under taskFlag in executionContext.callbacks,
 * and that entry is then removed.
 */
package com.ss.ugc.effectplatform.task.pipeline

import common.core.task.Step
import core.base.chain.IEditor
import com.ss.ugc.effectplatform.ExecutionContext
import com.ss.ugc.effectplatform.network.http.NetRequest
import com.ss.ugc.effectplatform.model.EffectException
import com.ss.ugc.effectplatform.task.TaskBase
import kotlin.reflect.KClass

/**
 * Retry Task implements with PipeLine.
 * 1 make request
 * 2 network fetch
 * 3 parse response
 * 4 check biz data
 */
open class RetryTask<T: Any>(val executionContext: ExecutionContext
                        , private val retryCount: Int
                        , private val request: NetRequest
                        , private val responseModel: KClass<T>
                        , val taskFlag: String
                        ) : TaskBase(taskFlag, executionContext.callbacks) {
    override fun execute() {
        // With retryCount 3, attempts run for t = 0, 1 and 2 with no delay between them, and only
        // a failure at t = 2 is reported.
        for (t in 0 until retryCount) {
            try {
                // A cancelled task returns before the next attempt without calling any callback.
                if (isCancelled) return
                val requestStep = EffectRequestStep(executionContext.services().requestHandler)
                val retryTaskProcessStep = ResponseParseStep()
                val processorA = ComposedStepA(requestStep, retryTaskProcessStep)
                val networkProcessor = NetworkFetchStep(executionContext.network(), responseModel)
                val processorB = ComposedStepB(processorA, networkProcessor)
                val initialCheck: DataChecker<T> = DataChecker()
                val processorC =  ComposedStepC(processorB, initialCheck)
                val pl = buildPipeline()
                val pipeline =  ComposedStepD(processorC, pl)

                // Top-Left Input,Bottom-Right Output
                deliverResult(pipeline.apply(request))
                return
            } catch (e: java.lang.Exception) {
                // Earlier failures are dropped and the loop tries again; the last one is wrapped
                // in EffectException and delivered.
                if ((t + 1) == retryCount) {
                    deliverError(EffectException(e))
                    return
                }
            }
        }
        // Reached only when retryCount is zero or negative, because every iteration either returns
        // or moves on to the next attempt until the last one delivers an error.
        deliverError(EffectException(10005))
    }

    class IdentityStep<T : Any> : Step<T, T> {
        override fun apply(param: T): T = param
    }

    class ComposedStepA<I, M, O>(private val first: Step<I, M>, private val second: Step<M, O>) : Step<I, O> {
        override fun apply(param: I): O = second.apply(first.apply(param))
    }

    class ComposedStepB<I, M, O>(private val first: Step<I, M>, private val second: Step<M, O>) : Step<I, O> {
        override fun apply(param: I): O = second.apply(first.apply(param))
    }

    class ComposedStepC<I, M, O>(private val first: Step<I, M>, private val second: Step<M, O>) : Step<I, O> {
        override fun apply(param: I): O = second.apply(first.apply(param))
    }

    /**
     * Unlike the other composers, hands the intermediate value to an IEditor's process rather than
     * a Step's apply.
     */
    class ComposedStepD<I, M, O>(private val first: Step<I, M>, private val second: IEditor<M, O>) : Step<I, O> {
        override fun apply(param: I): O = second.process(first.apply(param))
    }

    // Customize Pipeline
    protected open fun buildPipeline(): IEditor<T, T> {
        return IdentityStep()
    }

    protected open fun deliverResult(result: T) {
        runAsync {
            val callback = executionContext.callbacks[taskFlag]
            callback?.onSuccess(result)
            executionContext.callbacks.remove(taskFlag)
        }
    }

    protected open fun deliverError(error: EffectException) {
        runAsync {
            val callback = executionContext.callbacks[taskFlag]
            callback?.onFailure(null, error)
            executionContext.callbacks.remove(taskFlag)
        }
    }
}
