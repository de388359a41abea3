/*
 * Holds app-wide values. setApplication sets the Application and its channel together, and it must
 * run before either lateinit property, or AccountDelegate, is read. The object also offers
 * LiveData holders for device id, install id and login state, and constant getters for version,
 * name, package and key.
 */
package com.bytedance.heycan.delegate

import android.app.Application
import androidx.lifecycle.MutableLiveData

/**
 * 应用相关信息
 */
object AppInfo {

    lateinit var application: Application
        private set
    /**
     * 应用渠道号
     */
    lateinit var appChannel: String
        private set
    /**
     * The three LiveData holders start with no value, until something posts one.
     */
    val deviceIdLiveData = MutableLiveData<String>()
    val installIdLiveData = MutableLiveData<String>()
    val loginStateLiveData = MutableLiveData<Boolean>()

    fun setApplication(application: Application) {
        this.application = application
        // The channel is resolved once, here, from the app's metadata.
        appChannel = resolveChannel(application)
    }

    private fun resolveChannel(app: Application): String {
        val info = MetaDataReader.from(app)
        val channel = info.getString("meta_umeng_channel", "DEBUG")
        // A missing key yields the "DEBUG" default, and an empty value is also mapped to "DEBUG".
        return if (channel.isNullOrEmpty()) "DEBUG" else channel
    }

    /**
     * 应用版本名
     */
    fun getVersionName(): String {
        return "2.0.0"
    }

    /**
     * 应用版本号
     */
    fun getVersionCode(): Int {
        return 20000
    }

    /**
     * 最小版本号
     */
    fun getMinVersionCode(): Int {
        return 20000
    }

    /**
     * 完整版本名
     */
    fun getFullVersionName(): String {
        return "2.0.0.00"
    }

    /**
     * 构建号
     */
    fun getBuildCode(): Int {
        return 5032
    }

    /**
     * 用户类型
     */
    fun getUserType(): String {
        return "artist"
    }

    /**
     * 应用名称
     */
    fun getAppName(): String {
        return "\u9ed1\u7f50\u5934"
    }

    /**
     * 应用包名
     */
    fun getPackageName(): String {
        return "com.bytedance.heycan"
    }

    /**
     * 应用Key
     */
    fun getAppKey(): String {
        return "heycan"
    }

    fun isDebugMode(): Boolean {
        return false
    }
}
