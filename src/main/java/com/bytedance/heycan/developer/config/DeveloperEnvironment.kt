/*
 * Holds the Application and an EnvProvider passed once through init. Both are lateinit, so reading
 * either before init throws, and DevConfig reads application when it first loads.
 */
package com.bytedance.heycan.developer.config

import android.app.Application
import androidx.lifecycle.MutableLiveData

/**
 * 开发者环境参数配置，主 module 通过 [init] 注入 Application 与 [EnvProvider]。
 */
object DeveloperEnvironment {
    interface EnvProvider {
        val deviceIdLiveData: MutableLiveData<String>
        val installIdLiveData: MutableLiveData<String>
        val userId: String
        val gitCommitHead: String
    }

    lateinit var application: Application

    lateinit var env: EnvProvider

    fun init(application: Application, env: EnvProvider) {
        this.application = application
        this.env = env
    }
}
