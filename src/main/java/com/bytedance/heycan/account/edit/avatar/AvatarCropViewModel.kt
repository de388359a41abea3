/*
 * Crops the user's chosen image to the selected region, saves it as a JPEG in the app's private
 * temp folder, uploads it, and then writes the returned URL into the user profile. Control runs
 * from cropAndSaveAvatar on a background worker, to uploadAvatarFile, and then to saveAvatarUrl
 * through their SDK callbacks. Progress is reported through loadingState, and the outcome through
 * a single resultEvent pair. initAccount must run before an update can succeed, because the
 * success path reads account.
 */
package com.bytedance.heycan.account.edit.avatar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.ConnectivityManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bumptech.glide.Glide
import com.bytedance.heycan.R
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.diff.getFileUri
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.bytedance.heycan.util.FileNameHelper
import com.bytedance.heycan.util.error.ThrowableHandler
import com.bytedance.heycan.util.launchInBackground
import com.bytedance.sdk.account.api.AccountApi
import com.bytedance.sdk.account.api.AccountEvent
import com.bytedance.sdk.account.impl.BDAccountDelegateInner
import com.bytedance.sdk.account.user.UserApi
import com.bytedance.sdk.account.user.callback.avatar.UploadAvatarCallback
import com.bytedance.sdk.account.user.callback.avatar.UploadAvatarResponse
import com.bytedance.sdk.account.user.callback.info.UpdateUserInfoCallback
import com.bytedance.sdk.account.user.callback.info.UpdateUserInfoResponse
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

class AvatarCropViewModel : ViewModel() {
    /**
     * Late-initialised, so reaching the profile-update success path before initAccount throws when
     * account is first read.
     */
    lateinit var account: AccountApi

    fun initAccount(context: Context) {
        account = BDAccountDelegateInner.instance(context)
    }

    /**
     * Set to true on the calling thread when work starts. Every later end path posts false,
     * because those paths run on a background thread or inside SDK callbacks.
     */
    val loadingState = MutableLiveData<Boolean>()
    /**
     * Each attempt dispatches once: (true, null) on success, or (false, a message or null) on any
     * failure.
     */
    val resultEvent = SingleLiveEvent<Pair<Boolean, String?>>()

    fun cropAndSaveAvatar(context: Context, avatarCropData: AvatarCropData, image: AvatarCropView) {
        // The offline case returns before loadingState is touched and dispatches synchronously, so
        // the loading indicator never turns on.
        if (!isNetworkConnected(context)) {
            resultEvent.dispatchValue(Pair(false, context.resources.getString(R.string.account_net_error)))
            return
        }
        loadingState.value = true
        launchInBackground {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true //只解析图片边沿，获取宽高
            // With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
            // filled, and they become the Glide target size so the image is requested at the
            // file's own pixel size.
            BitmapFactory.decodeFile(avatarCropData.path, options)
            val uri = File(avatarCropData.path).getFileUri(context)
            // get() blocks until Glide delivers the bitmap, which is why this whole body runs
            // inside launchInBackground.
            val bitmap = Glide.with(image).asBitmap().load(uri).submit(options.outWidth, options.outHeight).get()
            val dstBitmap =
                Bitmap.createBitmap(avatarCropData.width, avatarCropData.height, Bitmap.Config.RGB_565)
            val canvas = Canvas(dstBitmap)
            // The translate values are fractions of the source size. For example, on a
            // 1000-px-wide bitmap, translateLUX 0.25 and translateRDX 0.75 select columns 250 to
            // 750, and that 500-px span is scaled to fill avatarCropData.width.
            canvas.drawBitmap(
                bitmap,
                Rect(
                    (avatarCropData.translateLUX * bitmap.width).toInt(),
                    (avatarCropData.translateLUY * bitmap.height).toInt(),
                    (avatarCropData.translateRDX * bitmap.width).toInt(),
                    (avatarCropData.translateRDY * bitmap.height).toInt()
                ),
                Rect(
                    0,
                    0,
                    avatarCropData.width,
                    avatarCropData.height
                ),
                null
            )

            val tempDirectory = getTempDirectory(context)
            // The name comes from the source file, so cropping the same source again reuses and
            // overwrites the same temp file.
            val saveFilePath = "$tempDirectory/${FileNameHelper.fileName(avatarCropData.path)}_avatar.jpg"
            val newFile = File(saveFilePath)
            if (!newFile.exists()) {
                newFile.createNewFile()
            }
            newFile.deleteOnExit()
            var saved = false
            try {
                FileOutputStream(saveFilePath).use {
                    // compress returns false when it cannot write. An exception below also leaves
                    // saved false, so both failures reach the same error branch.
                    saved = dstBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                    it.close()
                }
            } catch (e: Exception) {
                saved = false
                ThrowableHandler.handle(e)
            }
            if (saved) {
                // On this branch, the result and loading state are settled later by the upload and
                // update callbacks, not here.
                uploadAvatarFile(saveFilePath)
            } else {
                resultEvent.postDispatchValue(Pair(false, null))
                loadingState.postValue(false)
            }
        }
    }

    /**
     * Creates filesDir/temp the first time it is needed and returns its absolute path. The result
     * of mkdir is not checked.
     */
    fun getTempDirectory(context: Context): String {
        val dir = File("${context.filesDir.absolutePath}/temp")
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir.absolutePath
    }

    fun uploadAvatarFile(avatarPath: String) {
        UserApi.instance().uploadAvatar(avatarPath, object : UploadAvatarCallback {
            // A success callback without a webUri is turned into onError with code -1. Every
            // upload outcome therefore ends either in saveAvatarUrl or in a (false, message)
            // result.
            override fun onSuccess(resp: UploadAvatarResponse?) {
                val url = resp?.webUri
                if (url == null) {
                    onError(resp, -1)
                } else {
                    saveAvatarUrl(url)
                }
            }

            override fun onError(resp: UploadAvatarResponse?, error: Int) {
                resultEvent.postDispatchValue(Pair(false, resp?.errorMessage))
                loadingState.postValue(false)
            }
        })
    }

    /**
     * Sends a profile update whose only field is "avatar", along with an empty JSON object. A null
     * success response is handled like an error.
     */
    fun saveAvatarUrl(avatarUrl: String) {
        UserApi.instance().updateUserInfo(
            mapOf(
                Pair(
                    "avatar", avatarUrl
                )
            ),
            JSONObject(), object : UpdateUserInfoCallback {
                override fun onSuccess(resp: UpdateUserInfoResponse?) {
                    if (resp == null) {
                        onError(resp, -1)
                    } else {
                        // The local account copy is changed only after the server has accepted the
                        // update.
                        account.setAvatarUrl(avatarUrl)
                        // 通知原生用户信息已经更新(如上传头像成功，需要原生对后台信息更新后才可展示最终信息)
                        account.notifyAccountEvent(AccountEvent(0))
                        // lynxEventSender is optional; when it is null, no change event is sent.
                        AccountDependencies.instance.lynxEventSender?.invoke("userInformationChanged", null)
                        resultEvent.postDispatchValue(Pair(true, null))
                        loadingState.postValue(false)
                    }
                }

                override fun onError(resp: UpdateUserInfoResponse?, error: Int) {
                    resultEvent.postDispatchValue(Pair(false, resp?.errorMessage))
                    loadingState.postValue(false)
                }
            })
    }

    /**
     * Returns false when there is no active network or when looking up the connectivity service
     * throws.
     */
    fun isNetworkConnected(context: Context): Boolean {
        try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo ?: return false
            return activeNetwork.isConnected
        } catch (ignored: Exception) {
        }
        return false
    }
}
