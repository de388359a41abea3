/*
 * Maps a generic value onto PreferenceStore's typed getters and putters by its runtime type, and
 * builds the property delegate that uses them. Any other type, including a null value or default,
 * throws IllegalArgumentException.
 */
package com.bytedance.heycan.util.preference

import android.content.Context
import kotlin.properties.ReadWriteProperty

@Suppress("UNCHECKED_CAST")
fun <V> PreferenceStore.getPreference(key: String, defaultValue: V): V {
    // If the key already holds a value of another type, SharedPreferences throws
    // ClassCastException.
    val res: Any = when (defaultValue) {
        is Boolean -> getBoolean(key, defaultValue)
        is Int -> getInt(key, defaultValue)
        is Long -> getLong(key, defaultValue)
        is Float -> getFloat(key, defaultValue)
        is String -> getString(key, defaultValue)
        else -> throw IllegalArgumentException("return type must be in the list:[Long|Int|String|Float|Double|Boolean]")
    }
    // The unchecked cast holds because each branch returns the same type as defaultValue.
    return res as V
}

fun <V> PreferenceStore.setPreference(key: String, value: V, commit: Boolean) {
    when (value) {
        is Boolean -> putBoolean(key, value, commit)
        is Int -> putInt(key, value, commit)
        is Long -> putLong(key, value, commit)
        is Float -> putFloat(key, value, commit)
        is String -> putString(key, value, commit)
        else -> throw IllegalArgumentException("return type must be in the list:[Long|Int|String|Float|Double|Boolean]")
    }
}

/**
 * With the default commit = false, writes go through apply and are persisted asynchronously.
 */
fun <V> preferenceDelegate(
    context: Context,
    storageName: String,
    key: String,
    defaultValue: V,
    commit: Boolean = false
): ReadWriteProperty<Any, V> = PreferenceDelegate(context, storageName, key, defaultValue, commit)
