/*
 * Global, mutable entry point for the upload module: init stores the Application and returns a
 * Builder whose setters write directly into this object's fields. The network and logger
 * properties are lateinit, so they must be set through the Builder before an ImageUploader is
 * constructed or a token is fetched, otherwise reading them throws. settings is a fixed set of
 * constants that the Builder cannot change.
 */
package com.bytedance.heycan.uploader.api

import android.app.Application

object UploaderSdk {
    lateinit var application: Application
    var debugMode = false
    var boeDomain = ""
    lateinit var network: NetworkClient
    lateinit var logger: UploadLogger

    val settings = object : UploadSettings {
        override fun getThreadCount(): Int {
            return 2
        }

        override fun getTimeoutSeconds(): Int {
            return 40
        }

        override fun getSocketNum(): Int {
            return 1
        }

        override fun getMaxFailTime(): Int {
            return 30
        }

        override fun getFileRetryCount(): Int {
            return 1
        }

        override fun getTimeoutMillis(): Long {
            return 5000
        }

        override fun getTranTimeOutUnit(): Int {
            return 10
        }

        override fun getRetryInterval(): Int {
            return 5
        }

    }

    class Builder {
        /**
         * Does nothing, because every Builder setter has already applied its value, so calling
         * build is optional.
         */
        fun build() {

        }

        fun debugMode(debugMode: Boolean): Builder {
            UploaderSdk.debugMode = debugMode
            return this
        }

        fun boeDomain(boeDomain: String): Builder {
            UploaderSdk.boeDomain = boeDomain
            return this
        }

        fun logger(logger: UploadLogger): Builder {
            UploaderSdk.logger = logger
            return this
        }

        fun network(network: NetworkClient): Builder {
            UploaderSdk.network = network
            return this
        }
    }

    private var defaultConfig: UploaderConfig = object : UploaderConfig {}
    fun init(application: Application): Builder {
        this.application = application
        return Builder()
    }

}
