/*
 * Binds one property to one key of a named preference store, reading through getPreference with
 * the default value and writing through setPreference with the chosen commit mode.
 */
package com.bytedance.heycan.util.preference

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class PreferenceDelegate<T, V>(
    context: Context,
    storageName: String,
    private val key: String,
    private val defaultValue: V,
    private val commit: Boolean
) : ReadWriteProperty<T, V> {

    /**
     * The store is built on first get or set, from the application context.
     */
    private val store = lazy { PreferenceStore(context.applicationContext, storageName) }

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        // The runtime type of defaultValue picks the getter, so V must be Boolean, Int, Long,
        // Float or String.
        return getStore().getPreference(key, defaultValue)
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: V) {
        getStore().setPreference(key, value, commit)
    }

    private fun getStore(): PreferenceStore = store.value
}
