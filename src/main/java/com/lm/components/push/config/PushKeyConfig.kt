package com.lm.components.push.config

import com.ss.android.push.c

/**
 * The vendor push channels' credentials, handed to the push SDK as its key config.
 */
interface PushKeyConfig : com.ss.android.pushmanager.c_2 {
    fun getMiPushCredentials(): android.util.Pair<String, String>

    fun getOppoPushCredentials(): android.util.Pair<String, String>

    fun getUmengPushCredentials(): c<String, String, String>

    fun getMeizuPushCredentials(): android.util.Pair<String, String>
}
