/*
 * Typed read and write helpers over the app's default SharedPreferences, reopened on every call
 * from the stored context.
 */
package com.lm.components.network.d

import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils

class PreferenceStore(private val mApplication: Context) {

    /**
     * Rejects a null or empty key with false; otherwise it writes and returns the commit result.
     */
    fun putString(key: String?, newValue: String?): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(mApplication)
        if (preferences == null || TextUtils.isEmpty(key)) {
            return false
        }

        val edit = preferences.edit()
        edit.putString(key, newValue)

        // commit writes on the calling thread and returns whether the write succeeded.
        return edit.commit()
    }

    /**
     * Unlike putString, the numeric and boolean setters pass the key through unchecked, so an
     * empty key is written too.
     */
    fun putFloat(key: String?, newValue: Float): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(mApplication)
        if (preferences == null) {
            return false
        }

        val edit = preferences.edit()
        edit.putFloat(key, newValue)

        return edit.commit()
    }


    fun putLong(key: String?, newValue: Long): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(mApplication)
        if (preferences == null) {
            return false
        }

        val edit = preferences.edit()
        edit.putLong(key, newValue)

        return edit.commit()
    }


    /**
     * Returns defaultValue when the preferences are unavailable or the key is unset.
     */
    fun getInt(key: String?, defaultValue: Int) =
        PreferenceManager.getDefaultSharedPreferences(mApplication)?.getInt(key, defaultValue)
            ?: defaultValue


    /**
     * Writing an int under a key that holds another type replaces it. Reading it back with a
     * different typed getter, such as getString, throws ClassCastException.
     */
    fun putInt(key: String?, newValue: Int): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(mApplication)
        if (preferences == null)
            return false

        val edit = preferences.edit()

        edit.putInt(key, newValue)

        return edit.commit()
    }


    fun putBoolean(key: String?, bool: Boolean): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(mApplication)
        if (preferences == null) {
            return false
        }

        val edit = preferences.edit()

        edit.putBoolean(key, bool)

        return edit.commit()
    }


    /**
     * Returns defaultValue when the key is unset, and null when the preferences are unavailable.
     */
    fun getString(key: String?, defaultValue: String?):String? {
        // A key that stores a non-string value makes getString throw ClassCastException instead of
        // returning defaultValue.
        return PreferenceManager.getDefaultSharedPreferences(mApplication)?.getString(key, defaultValue)
    }
}
