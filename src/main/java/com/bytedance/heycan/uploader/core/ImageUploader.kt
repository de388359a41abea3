/*
 * Wraps the BDImageUploader SDK for single-image upload behind a fluent setup: withFilePath
 * creates the instance, the on* methods store callbacks, and createUploader returns an Uploader
 * bound to them. Starting that Uploader fetches a token through UploaderAuthManager, configures a
 * new SDK object with the credentials and UploaderSdk settings, and starts it. The SDK listener
 * routes notification codes to the stored callbacks and releases the SDK object when the upload
 * ends. Callbacks may be set after createUploader, since they are read only when notifications
 * arrive.
 */
package com.bytedance.heycan.uploader.core

import android.content.Context
import android.net.ConnectivityManager
import com.bytedance.heycan.uploader.api.UploaderSdk
import com.bytedance.heycan.util.CoroutineUtils
import com.ss.bduploader.BDImageInfo
import com.ss.bduploader.BDImageUploader
import com.ss.bduploader.BDImageUploaderListener

/**
 * 图片上传器适配层
 *
 */
class ImageUploader {
    /**
     * Set only by withFilePath; an ImageUploader constructed directly leaves it uninitialized, and
     * configure would throw when reading it.
     */
    private lateinit var filePath: String
    /**
     * Read once at construction, so UploaderSdk.logger must already be set or construction throws.
     */
    private val logger = UploaderSdk.logger
    private val settings = UploaderSdk.settings
    private var onSuccess: ((tosKey: String) -> Unit)? = null
    private var onProgress: ((value: Int) -> Unit)? = null
    private var onFailed: ((what: String) -> Unit)? = null

    /**
     * Each call creates an independent SdkUploader with its own SDK object, while all of them
     * share this instance's path and callbacks.
     */
    fun createUploader(): Uploader {
        return SdkUploader()
    }

    fun onSuccess(onSuccess: (tosKey: String) -> Unit): ImageUploader {
        this.onSuccess = onSuccess
        return this
    }

    fun onProgress(onProgress: (Int) -> Unit): ImageUploader {
        this.onProgress = onProgress
        return this
    }

    fun onFailed(onFailed: (what: String) -> Unit): ImageUploader {
        this.onFailed = onFailed
        return this
    }

    companion object Builder {
        fun withFilePath(filePath: String): ImageUploader {
            val imageUploader = ImageUploader()
            imageUploader.filePath = filePath
            return imageUploader
        }
    }


    private inner class SdkUploader : Uploader {
        /**
         * Null before the first start and after close or release, so start uses it to tell a
         * resume from a fresh upload.
         */
        private var uploader: BDImageUploader? = null
        override fun start() {
            uploader?.let {
                it.start()
            } ?: run {
                // Assigned before the token arrives; if close runs in the meantime the field is
                // null, and the configure and start calls below are skipped by their null checks.
                uploader = BDImageUploader()
                CoroutineUtils.launchInScope {
                    val value = CoroutineUtils.awaitInScope {
                        // Token for scene 2, served from UploaderAuthManager's cache while it is
                        // unexpired and requested over the network otherwise.
                        UploaderAuthManager.fetchAuth(2)
                    }
                    if (value != null) {
                        configure(uploader, value)
                        uploader?.start()
                    } else {
                        // A missing token ends this attempt and clears the field, so another start
                        // retries from scratch.
                        release()
                        CoroutineUtils.launchInContext {
                            onFailed?.invoke("auth create failed")
                        }
                    }
                }
            }
        }

        override fun stop() {
            // Pauses without releasing, so the SDK object survives and the next start resumes it.
            uploader?.stop()
        }

        override fun close() {
            uploader?.close()
            uploader?.setListener(null)
            uploader = null
        }

        private fun configure(uploader: BDImageUploader?, auth: UploaderAuthManager.Auth) {
            uploader?.run {
                setFilePath(
                    1,
                    arrayOf(
                        this@ImageUploader.filePath
                    )
                )
                // Debug mode uploads to UploaderSdk.boeDomain and also turns on setOpenBoe below;
                // otherwise the fixed production host is used.
                setUploadDomain(if (UploaderSdk.debugMode) UploaderSdk.boeDomain else "imagex.bytedanceapi.com")
                setTopAccessKey(auth.accessKey)
                setTopSecretKey(auth.secretKey)
                setTopSessionToken(auth.token)
                setSpaceName(auth.spaceName)
                setSocketNum(settings.getSocketNum())
                setMaxFailTime(settings.getMaxFailTime())
                setTranTimeOutUnit(settings.getTranTimeOutUnit())

                setFileRetryCount(settings.getFileRetryCount())
                setEnableHttps(1)
                setOpenBoe(UploaderSdk.debugMode)
                setListener(object :
                    BDImageUploaderListener {
                    override fun onNotify(what: Int, value: Long, info: BDImageInfo?) {
                        when (what) {
                            1 -> onProgress?.invoke(value.toInt())
                            // A null info or a missing mImageTosKey both report failure; only a
                            // present key reaches onSuccess.
                            0, 6 -> {
                                if (info == null) {
                                    onFailed?.invoke("$what: $info")
                                } else {
                                    logger.info(
                                        "ImageUploader",
                                        "complete, what:$what, key: ${info.mImageTosKey}"
                                    )
                                    if (info.mImageTosKey != null) {
                                        onSuccess?.invoke(info.mImageTosKey)
                                    } else {
                                        onFailed?.invoke("failed")
                                    }
                                }
                                // Every code other than 1 ends the upload here with release, so a
                                // later start builds a new SDK object and fetches a token again.
                                release()
                            }

                            2, 7 -> {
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
                        logger.info("ImageUploader", "onLog: what: $what, code: $code info: $info")
                    }

                    // Answers the SDK's network check with 1 when the Application's active network
                    // is connected, and with 0 otherwise, including when ConnectivityManager or
                    // the active network is unavailable.
                    override fun imageUploadCheckNetState(errCode: Int, tryCount: Int): Int {
                        val connectivityManager =
                            UploaderSdk.application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                        val isConnected =
                            connectivityManager?.activeNetworkInfo?.isConnected ?: false
                        logger.info(
                            "ImageUploader",
                            "videoUploadCheckNetState: errorCode: $errCode, tryCount: $tryCount, isConnected: $isConnected"
                        )
                        return if (isConnected) 1 else 0
                    }
                })
            }
        }

        private fun release() {
            uploader?.close()
            uploader?.setListener(null)
            uploader = null
        }

    }
}
