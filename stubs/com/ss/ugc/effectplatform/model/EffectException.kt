// Stands in for the effect SDK's failure wrapper.
package com.ss.ugc.effectplatform.model

class EffectException(val exception: Exception) : Exception(exception.message, exception)
