/*
 * Special effect payload that carries only an optional effect duration value.
 */
package com.ss.ugc.effectplatform.artistapi.model

/**
 * SpecialEffectModel
 *
 */
class SpecialEffectModel {
    var effect_duraion: Long? = null
}
