/*
 * Passes each value through unchanged, except that a BaseResponse whose checkStatusCode fails
 * raises an ApiException carrying its status code and message, which stops the pipeline.
 */
package com.ss.ugc.effectplatform.task.pipeline

import common.core.logger.Logger
import common.core.task.Step
import com.ss.ugc.effectplatform.exception.ApiException
import com.ss.ugc.effectplatform.model.BaseResponse

/**
 * DataChecker, check biz status code
 */
class DataChecker<T>: Step<T, T> {
    override fun apply(response: T): T {
        if (response is BaseResponse) {
            if (!response.checkStatusCode()) {
                Logger.e("DataCheckerProcessor", "code non-zero")
                throw ApiException(response.statusCode, response.responseMessage)
            }
        } else {
            // Values of any other type skip the check.
            return response
        }
        return response
    }

    companion object
}
