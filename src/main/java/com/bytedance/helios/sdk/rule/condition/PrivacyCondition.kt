/*
 * A predicate deciding whether a privacy event, given its API info, matches.
 */
package com.bytedance.helios.sdk.rule.condition

import com.bytedance.helios.api.config.ApiInfo
import com.bytedance.helios.api.consumer.PrivacyEvent

interface PrivacyCondition {
    fun matches(event: PrivacyEvent, apiInfo: ApiInfo): Boolean
}
