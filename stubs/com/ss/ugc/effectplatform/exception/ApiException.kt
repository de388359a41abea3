// Stands in for the effect SDK's failure of an API call with a non-zero status code.
package com.ss.ugc.effectplatform.exception

class ApiException(val statusCode: Int, message: String?) : Exception(message)
