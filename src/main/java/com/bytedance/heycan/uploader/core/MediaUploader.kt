/*
 * Uploads a local media file through BDVideoUploader and reports the result through
 * caller-supplied callbacks. A caller gets a builder from create(filePath), must call
 * setMediaType, may set the success, progress and failure callbacks, and then calls build() to get
 * an Uploader task. start() fetches upload credentials on a background thread, configures the
 * uploader with the path, type, credentials and UploaderSdk settings, and starts it. The
 * uploader's listener then routes notifications to the callbacks and releases the uploader on any
 * terminal notification, so a later start() begins again from the credential fetch.
 */
package com.bytedance.heycan.uploader.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.bytedance.heycan.uploader.api.UploaderSdk
import com.bytedance.heycan.uploader.type.FileType
import com.bytedance.heycan.util.launchBackground
import com.bytedance.heycan.util.launchMain
import com.bytedance.heycan.util.withBackground
import com.ss.bduploader.BDVideoInfo
import com.ss.bduploader.BDVideoUploader
import com.ss.bduploader.BDVideoUploaderListener

/**
 * 多媒体上传工具
 * 封装上传凭证申请，上传管理，成功、失败、进度回调
 */
class MediaUploader private constructor() {
    private val logger = UploaderSdk.logger
    private val config = UploaderSdk.settings

    private lateinit var filePath: String
    private lateinit var mediaType: FileType

    private var onSuccess: ((tosKey: String, videoId: String, coverUri: String?) -> Unit)? = null
    private var onProgress: ((progress: Int) -> Unit)? = null
    private var onFailed: ((message: String) -> Unit)? = null

    fun setMediaType(mediaType: FileType) = apply {
        this.mediaType = mediaType
    }

    fun setOnSuccess(onSuccess: (tosKey: String, videoId: String, coverUri: String?) -> Unit) = apply {
        this.onSuccess = onSuccess
    }

    fun setOnProgress(onProgress: (progress: Int) -> Unit) = apply {
        this.onProgress = onProgress
    }

    fun setOnFailed(onFailed: (message: String) -> Unit) = apply {
        this.onFailed = onFailed
    }

    /**
     * 构建
     */
    fun build(): Uploader {
        // Each call returns a new task. The task is an inner class and reads filePath, mediaType
        // and the callbacks only when it configures or notifies, so setters called after build()
        // still affect a task that has not been configured yet.
        return UploadTask()
    }

    /**
     * 上传任务
     */
    private inner class UploadTask : Uploader {
        /**
         * Null means either not started or released. start() uses this to choose between a fresh
         * credential fetch and resuming the existing instance.
         */
        private var uploader: BDVideoUploader? = null

        /**
         * 开始上传
         */
        override fun start() {
            val uploader = uploader
            if (uploader == null) {
                // The instance is assigned before the background work begins. If stop() or close()
                // releases it while credentials are being fetched, the field read below is null,
                // and configureUploader returns without starting anything.
                this.uploader = BDVideoUploader()
                launchBackground {
                    val auth = withBackground {
                        UploaderAuthManager.fetchAuth(1)
                    }
                    if (auth != null) {
                        // This passes the field, not the local captured above, so a release that
                        // happened during the fetch is respected.
                        configureUploader(this@UploadTask.uploader, auth)
                        this@UploadTask.uploader?.start()
                    } else {
                        // Auth failure is reported on the main thread; the uploader instance is
                        // released so a later start() fetches auth again.
                        release()
                        launchMain {
                            onFailed?.invoke("auth create failed")
                        }
                    }
                }
            } else {
                // An existing instance is already configured, so it is restarted without fetching
                // credentials again.
                uploader.start()
            }
        }

        /**
         * 停止上传
         */
        override fun stop() {
            uploader?.stop()
        }

        /**
         * 关闭释放资源
         */
        override fun close() {
            release()
        }

        /**
         * 配置uploader
         */
        private fun configureUploader(uploader: BDVideoUploader?, auth: UploaderAuthManager.Auth) {
            // The parameter is nullable because the caller passes the field, which release() may
            // have cleared.
            uploader ?: return
            // Basic config
            uploader.setPathName(filePath)
            uploader.setUploadDomain(
                if (UploaderSdk.debugMode) "upload-test.gateway.example" else "upload.example"
            )
            // mediaType is lateinit, so this throws if setMediaType was never called before
            // start().
            uploader.setObjectType(mediaType.name)
            // Auth config
            uploader.setTopAccessKey(auth.accessKey)
            uploader.setTopSecretKey(auth.secretKey)
            uploader.setTopSessionToken(auth.token)
            uploader.setSpaceName(auth.spaceName)
            // uploader params
            uploader.setSocketNum(config.getSocketNum())
            uploader.setTcpOpenTimeOutMilliSec(config.getTimeoutMillis().toInt())
            uploader.setRWTimeout(config.getTimeoutSeconds())
            uploader.setMaxFailTime(config.getMaxFailTime())
            uploader.setTranTimeOutUnit(config.getTranTimeOutUnit())
            uploader.setAliveMaxFailTime(config.getRetryInterval())
            uploader.setSliceReTryCount(config.getThreadCount())
            uploader.setFileRetryCount(config.getFileRetryCount())
            uploader.setOpenBoe(UploaderSdk.debugMode)
            // HTTPS is passed as 0 in debug mode and 1 otherwise. This matches setOpenBoe, which
            // receives the same debug flag.
            uploader.setEnableHttps(if (UploaderSdk.debugMode) 0 else 1)
            uploader.setEnableLogCallBack(true)
            // listener
            uploader.setListener(object : BDVideoUploaderListener {
                override fun onNotify(what: Int, parameter: Long, info: BDVideoInfo?) {
                    logger.info(
                        TAG,
                        StringBuilder("onNotify: what: $what, parameter: $parameter")
                            .append(" mVideoId: ${info?.mVideoId}")
                            .append("  mTosKey: ${info?.mTosKey}")
                            .append(" erroeMsg: ${info?.mErrorMsg}")
                            .toString()
                    )
                    // Code 1 reports progress and leaves the uploader running. Every other code is
                    // terminal: it reports success or failure and then calls release().
                    when (what) {
                        0 -> {
                            if (info != null) {
                                if (info.mTosKey != null && info.mVideoId != null) {
                                    // Success requires both the TOS key and the video id to be
                                    // present. The cover URI is passed through even when it is
                                    // null.
                                    onSuccess?.invoke(info.mTosKey, info.mVideoId, info.mCoverUri)
                                } else {
                                    onFailed?.invoke("failed")
                                }
                            } else {
                                onFailed?.invoke("$what: $info")
                            }
                            release()
                        }
                        // The Long parameter is truncated to Int before it reaches the progress
                        // callback.
                        1 -> onProgress?.invoke(parameter.toInt())
                        2 -> {
                            onFailed?.invoke("$what: $info")
                            release()
                        }
                        else -> {
                            onFailed?.invoke("$what: $info")
                            release()
                        }
                    }
                }

                override fun onLog(what: Int, code: Int, info: String?) {
                    logger.info(TAG, "onLog: what: $what, code: $code info: $info")
                }

                override fun onUploadVideoStage(stage: Int, timestamp: Long) {
                    logger.info(TAG, "onUploadVideoStage: stage: $stage, timestamp: $timestamp")
                }

                // Returns 1 when the active network is connected. Returns 0 otherwise, including
                // when the system gives no ConnectivityManager or there is no active network.
                override fun videoUploadCheckNetState(errorCode: Int, tryCount: Int): Int {
                    val connectivityManager = UploaderSdk.application.getSystemService(
                        Context.CONNECTIVITY_SERVICE
                    ) as? ConnectivityManager
                    val activeNetworkInfo: NetworkInfo? = connectivityManager?.activeNetworkInfo
                    val isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected
                    logger.info(
                        TAG,
                        "videoUploadCheckNetState: errorCode: $errorCode, tryCount: $tryCount, isConnected: $isConnected"
                    )
                    return if (isConnected) 1 else 0
                }

                override fun getStringFromExtern(key: Int): String? {
                    logger.info(TAG, "getStringFromExtern: key: $key")
                    // No external strings are supplied, so every key gets null.
                    return null
                }
            })
        }

        /**
         * 释放uploader
         */
        private fun release() {
            // The uploader is closed, then its listener is detached, and then the field is
            // cleared. Clearing the field makes the next start() create a new instance. The safe
            // calls make a repeated release() do nothing.
            uploader?.close()
            uploader?.setListener(null)
            uploader = null
        }
    }

    companion object {
        private const val TAG = "MediaUploader"

        /**
         * The constructor is private, so this is the only way to get a builder, and it guarantees
         * that filePath is set.
         */
        fun create(filePath: String): MediaUploader {
            return MediaUploader().apply {
                this.filePath = filePath
            }
        }
    }
}
