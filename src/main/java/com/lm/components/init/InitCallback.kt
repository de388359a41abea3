/*
 * Caller hook to add string params to an init step and hear when it finishes.
 */
package com.lm.components.init

interface InitCallback {

    fun fillParams(params: MutableMap<String, String>)

    fun onComplete()
}
