/*
 * Wraps one private SharedPreferences file, named "app.config" unless given, with typed getters
 * and putters. Each put opens its own editor, writes one key and then commits or applies it, so
 * putting several keys means several separate writes. Putters return the store so calls can be
 * chained.
 */
package com.bytedance.heycan.util.preference

import android.content.Context
import android.content.SharedPreferences

/**
 * Preferences store
 */
class PreferenceStore(context: Context, name: String) {

    constructor(context: Context) : this(context, "app.config")

    private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * commit writes synchronously and its success result is dropped here; apply makes the change
     * visible in memory at once and writes it to disk in the background.
     */
    private fun edit(commit: Boolean, block: (SharedPreferences.Editor) -> Unit) {
        val editor = prefs.edit()
        block(editor)
        if (commit) editor.commit() else editor.apply()
    }

    /**
     * The map comes straight from SharedPreferences, which must not be modified.
     */
    fun getAll(): MutableMap<String, *> = prefs.all

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)
    fun putBoolean(key: String, value: Boolean, commit: Boolean): PreferenceStore {
        edit(commit) { it.putBoolean(key, value) }
        return this
    }

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)
    fun putInt(key: String, value: Int, commit: Boolean): PreferenceStore {
        edit(commit) { it.putInt(key, value) }
        return this
    }

    fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)
    fun putLong(key: String, value: Long, commit: Boolean): PreferenceStore {
        edit(commit) { it.putLong(key, value) }
        return this
    }

    fun getFloat(key: String, defValue: Float): Float = prefs.getFloat(key, defValue)
    fun putFloat(key: String, value: Float, commit: Boolean): PreferenceStore {
        edit(commit) { it.putFloat(key, value) }
        return this
    }

    /**
     * A stored null also falls back to defValue, so the result is never null.
     */
    fun getString(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue
    /**
     * Only putString gives commit a default value.
     */
    fun putString(key: String, value: String, commit: Boolean = false): PreferenceStore {
        edit(commit) { it.putString(key, value) }
        return this
    }

}
