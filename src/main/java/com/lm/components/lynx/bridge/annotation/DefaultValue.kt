package com.lm.components.lynx.bridge.annotation

/**
 * @Target(AnnotationTarget.VALUE_PARAMETER) 表示该注解只能作用于方法的参数上。
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class DefaultValue(
    val enabled: Boolean = false,
    val intValue: Int = 0,
    val longValue: Long = 0,
    val floatValue: Float = 0f,
    val doubleValue: Double = 0.0,
    val stringValue: String = ""
)
