/*
 * Supplies per-vendor push keys to the SDK, building them from corePushConfig on each call. The
 * Mi, Oppo and Meizu credentials are android.util.Pair values, with the id or key first and the
 * key or secret second.
 */
package com.lm.components.core.push

import android.util.Pair
import com.lm.components.core.PreCoreConfig
import com.lm.components.push.config.PushKeyConfig
import com.ss.android.push.c

class PushCredentialsProvider(val config: PreCoreConfig) : PushKeyConfig {
    override fun getMiPushCredentials(): android.util.Pair<String, String> {
        return android.util.Pair(
            config.corePushConfig.miPushAppId,
            config.corePushConfig.miPushAppKey
        )
    }

    override fun getOppoPushCredentials(): android.util.Pair<String, String> {
        return android.util.Pair(
            config.corePushConfig.oppoPushAppKey,
            config.corePushConfig.oppoPushAppSecret
        )
    }

    /**
     * Umeng differs from the others: it passes the key, the secret and the top-level channelName
     * to c.a as three values.
     */
    override fun getUmengPushCredentials(): c<String, String, String> {
        return c.a(
            config.corePushConfig.umengPushAppKey,
            config.corePushConfig.umengPushAppSecret,
            config.channelName
        )
    }

    override fun getMeizuPushCredentials(): android.util.Pair<String, String> {
        return android.util.Pair(
            config.corePushConfig.meizuPushAppId,
            config.corePushConfig.meizuPushAppKey
        )
    }
}
