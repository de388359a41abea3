/*
 * Wraps Keva repositories, looked up by the source name on every call, in runCatching so storage
 * errors never reach the caller: writes and erases fail silently, and reads return null when the
 * lookup or read throws.
 */
package com.bytedance.timonlibrary.core

import android.app.Application
import com.bytedance.keva.Keva
import com.bytedance.keva.KevaBuilder

object KevaUtils {

    fun initKeva(context: Application) {
        KevaBuilder.getInstance().setContext(context)
    }

    /**
     * 存缓存
     */
    fun putString(source: String, key: String, value: String) {
        runCatching {
            Keva.getRepo(source).storeString(key, value)
        }
    }

    /**
     * 获取所有内容
     */
    fun getAll(source: String): MutableMap<String, *>? {
        return runCatching {
            Keva.getRepo(source).getAll()
        }.getOrNull()
    }

    /**
     * 获取缓存的字符串
     */
    fun getString(source: String, key: String): String? {
        return runCatching {
            // A missing key also gives null, because null is the default passed in.
            Keva.getRepo(source).getString(key, null)
        }.getOrNull()
    }

    /**
     * 清除缓存
     */
    fun remove(source: String, key: String) {
        runCatching {
            Keva.getRepo(source).erase(key)
        }
    }

}
