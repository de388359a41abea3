/*
 * Keeps one id in private preferences: the first call takes ANDROID_ID, or a random value when
 * that is unusable, and stores it, and every later call returns the stored string. Each companion
 * call builds a fresh manager, so the preferences are the only state shared between calls.
 */
package com.bytedance.heycan.util.device

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import java.math.BigInteger
import java.security.SecureRandom

class OpenUDIDManager private constructor(context: Context) {

    private val appContext: Context = context.applicationContext
    private val prefs: SharedPreferences = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE)

    companion object {
        fun getOpenUdid(context: Context): String = OpenUDIDManager(context).getOpenUdid()

        @SuppressLint("HardwareIds")
        private fun getSecureString(resolver: ContentResolver, key: String): String? {
            return Settings.Secure.getString(resolver, key)
        }
    }

    private fun generateUdid(): String {
        val deviceUdid = getSecureString(appContext.contentResolver, "android_id")

        // A missing, too short or widely shared ANDROID_ID is replaced by a random id.
        if (deviceUdid == null || deviceUdid == "9774d56d682e549c" || deviceUdid.length < 15) {
            val random = SecureRandom()
            // Gives a random 64-bit value in hex; leading zeros are dropped, so the result can be
            // shorter than 16 characters.
            return BigInteger(64, random).toString(16)
        }

        return deviceUdid
    }

    fun getOpenUdid(): String {
        return prefs.getString("openudid", null) ?: generateUdid().also {
            prefs.edit().putString("openudid", it).apply()
        }
    }
}
