// Stands in for the effect SDK's result callback of one request.
package com.ss.ugc.effectplatform.callback

import com.ss.ugc.effectplatform.model.EffectException

interface ResultCallback<T> {
    fun onSuccess(response: T)

    fun onFailure(response: T?, exception: EffectException)
}
