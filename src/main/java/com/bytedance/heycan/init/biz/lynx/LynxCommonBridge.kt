/*
 * Exposes native app functions to Lynx pages as named bridge methods: user info and login, network
 * type, file upload with progress events, and file picking. Bridge methods reply through
 * LynxBridgeManager's success or fail helpers on the Callback they receive. A counter numbers the
 * uploads so the page can cancel them by id later. The uploader's state changes go back to the
 * page as "notification" events through the container from viewProvider. File selection first asks
 * the foreground BaseActivity for storage read permission, then picks from the file system or the
 * gallery.
 */
package com.bytedance.heycan.init.biz.lynx

import android.Manifest
import android.content.Context
import com.bytedance.heycan.AppForegroundMonitor
import com.bytedance.heycan.ui.util.PermissionHelper
import com.bytedance.heycan.delegate.AccountDelegate
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.lynx.view.LynxViewProvider
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.util.DeviceInfoUtil
import com.bytedance.heycan.util.media.MimeTypes
import com.lm.components.lynx.bridge.LynxBridgeManager
import com.lm.components.lynx.bridge.annotation.CallThread
import com.lm.components.lynx.bridge.annotation.LynxBridgeMethod
import com.lm.components.lynx.bridge.annotation.LynxData
import com.lm.components.lynx.utils.JsonUtil
import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.JavaOnlyArray
import com.zenlafen.react.bridge.JavaOnlyMap
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

class LynxCommonBridge(private val appContext: Context): LynxViewProvider() {
    /**
     * Shared by all upload calls and starting at 1, so every issued id is positive and never
     * clashes with the -1 that cancelUpload skips.
     */
    private val nextUploadId = AtomicInteger(1)

    /**
     * Created on the first upload or cancel call, and then reused for the life of the bridge.
     */
    private val uploadManager by lazy {
        LynxFileUploader()
    }


    @LynxBridgeMethod(name = "app.getUserInfo")
    fun getUserInfo(params: HashMap<String, Any?>, callback: Callback) {
        LynxBridgeManager.callbackSuccess(callback, buildUserInfo())
    }

    @LynxBridgeMethod(name = "app.login", thread = CallThread.MAIN)
    fun gotoLoginPage(params: HashMap<String, Any?>, callback: Callback) {
        // Both values come from the nested "data" map, and both are null when that entry is
        // missing or is not a JavaOnlyMap.
        val enterFrom = (params["data"] as? JavaOnlyMap)?.getString("enter_from")
        val enterMethod = (params["data"] as? JavaOnlyMap)?.getString("enter_method")
        // the screen in front, so a login that goes on to the binding screen still answers the page
        AccountDelegate.login(AppForegroundMonitor.currentActivity.get() ?: AppInfo.application, enterFrom, enterMethod, {
            val userInfo = buildUserInfo()
            // Success and failure both reply through callbackSuccess with the current user info,
            // so only the "status" field tells the page which outcome happened.
            userInfo.put("status", "success")
            LynxBridgeManager.callbackSuccess(callback, userInfo)
        }, {
            val userInfo = buildUserInfo()
            userInfo.put("status", "fail")
            LynxBridgeManager.callbackSuccess(callback, userInfo)
        })
    }

    fun buildUserInfo(): JSONObject {
        val userInfo = JSONObject()
        // An id of 0 is sent as an empty string. For example, getUserId() of 0 gives "user_id":
        // "", while 12345 gives "12345".
        userInfo.put("user_id", AccountDelegate.getUserId().toString().let { if (it == "0") "" else it })
        userInfo.put("username", AccountDelegate.getUserName())
        userInfo.put("avatar", AccountDelegate.getAvatarUrl())
        return userInfo
    }

    @LynxBridgeMethod(name = "app.getNetworkInfo")
    fun getNetworkInfo(params: HashMap<String, Any?>, callback: Callback) {
        val networkInfo = JSONObject()
        networkInfo.put("type", DeviceInfoUtil.getNetworkType(appContext))
        LynxBridgeManager.callbackSuccess(callback, networkInfo)
    }

    @LynxBridgeMethod(name = "app.uploading")
    fun upload(@LynxData(key = "files") fileArray: JSONArray,
               callback: Callback) {
        // An empty list fails with code -1 and starts no uploads.
        if (fileArray.length() == 0) {
            LynxBridgeManager.callbackFail(callback, -1)
            return
        }

        // Reassigned on every upload call. Each state change is wrapped with eventName and data
        // and sent as a "notification" event, and it is dropped when viewProvider or its container
        // is null.
        uploadManager.onStateChanged = { name, data ->
            viewProvider?.invoke()?.let { lynxViewContainer ->
                val params = JavaOnlyArray()
                params.pushMap(JsonUtil.toJavaOnlyMap(LynxBridgeManager.wrapResult(JSONObject().put("eventName", name).put("data", data))))
                lynxViewContainer.onLynxEvent("notification", params)
            }
        }

        val idArray = JSONArray()
        for (i in 0 until fileArray.length()) {
            val file = fileArray.getJSONObject(i)
            // Ids follow file order. If the counter is at 1 and two files arrive, they get 1 and 2
            // and the reply is {"ids":[1,2]}.
            val taskId = nextUploadId.getAndIncrement()
            idArray.put(taskId)
            // A missing path becomes an empty string and a missing isImage becomes false, so a
            // malformed entry still gets an id and is passed to the uploader.
            val path = file.optString("path")
            val isImage = file.optBoolean("isImage", false)
            uploadManager.upload(taskId, path, isImage)
        }
        // This reply is sent once all uploads have been started, not when they finish. Progress
        // and results reach the page only through the notification events.
        LynxBridgeManager.callbackSuccess(callback, JSONObject().apply {
            put("ids", idArray)
        })
    }

    @LynxBridgeMethod(name = "app.cancelUploading")
    fun cancelUpload(@LynxData(key = "ids") idArray: JSONArray,
                     callback: Callback) {
        for (i in 0 until idArray.length()) {
            // Entries that can't be read as ints become -1 and are skipped.
            val id = idArray.optInt(i, -1)
            if (id >= 0) {
                uploadManager.cancel(id)
            }
        }
        // Replies with success even if no id matched a running upload.
        LynxBridgeManager.callbackSuccess(callback, JSONObject())
    }

    @LynxBridgeMethod(name = "app.selectFile")
    fun selectFile(@LynxData(key = "from") from: String,
                   @LynxData(key = "maxCount") maxCount: Int,
                   callback: Callback) {
        // Fails with -1 when there is no foreground activity or it is not a BaseActivity.
        val activity = AppForegroundMonitor.currentActivity.get() as? BaseActivity
        if (activity == null) {
            LynxBridgeManager.callbackFail(callback, -1)
            return
        }

        activity.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, { resultCode ->
            if (resultCode == 0) {
                pickFile(activity, from, maxCount, callback)
            } else {
                LynxBridgeManager.callbackFail(callback, -1, data = JSONObject())
                PermissionHelper.from(activity, Manifest.permission.READ_EXTERNAL_STORAGE) { }
            }
        })
    }

    fun pickFile(activity: BaseActivity,
                 from: String,
                 maxCount: Int,
                 callback: Callback) {
        val handleResult = { fileList: List<LynxFileSelectHelper.FileMetaData> ->
            val result = JSONObject()
            val fileData = JSONArray()
            fileList.forEach {
                val meta = JSONObject()
                meta.put("path", it.path)
                meta.put("size", it.size)
                meta.put("name", it.name)
                // Video is checked before image by path, and anything matching neither is reported
                // as "file".
                meta.put("type", if (MimeTypes.isVideo(it.path)) {
                    "video"
                } else if (MimeTypes.isImage(it.path)) {
                    "image"
                } else {
                    "file"
                })
                fileData.put(meta)
            }
            result.put("files", fileData)
            LynxBridgeManager.callbackSuccess(callback, result)
        }

        // Only "fileSystem" and "gallery" are accepted, and maxCount is used only by the gallery
        // picker.
        when (from) {
            "fileSystem" -> {
                LynxFileSelectHelper.pickFiles(activity, { data ->
                    handleResult.invoke(data)
                }, {
                    LynxBridgeManager.callbackFail(callback, -1)
                })
            }

            "gallery" -> {
                LynxFileSelectHelper.pickMediaFiles(activity, maxCount, { data ->
                    handleResult.invoke(data)
                }, {
                    LynxBridgeManager.callbackFail(callback, -1)
                })
            }

            else -> LynxBridgeManager.callbackFail(callback, -1)
        }
    }
}
