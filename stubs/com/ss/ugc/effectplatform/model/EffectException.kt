// Stands in for the effect SDK's failure wrapper: the failure and its code (an API failure's status
// code, or the code given; -1 for any other failure).
package com.ss.ugc.effectplatform.model

import com.ss.ugc.effectplatform.exception.ApiException

class EffectException private constructor(val errorCode: Int, val msg: String, val exception: Exception?) :
    Exception(msg, exception) {
    constructor(exception: Exception) : this(
        (exception as? ApiException)?.statusCode ?: -1,
        exception.message ?: exception.toString(),
        exception
    )

    constructor(errorCode: Int) : this(errorCode, "error code $errorCode", null)
}
