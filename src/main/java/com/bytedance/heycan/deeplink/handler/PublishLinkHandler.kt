/*
 * Routes publish links. Without a type parameter, it opens the home screen directly. With a type,
 * the target intent goes to LynxPermissionCheckingActivity, which is given storage read
 * permission, the target's extras and its component. Types 2, 5 and 3 first require login and then
 * target a media selector, a video-only selector or an audio selector that feeds the publish
 * screen. Any other type goes to home through the permission activity, and a failed login opens
 * the main launcher activity.
 */
package com.bytedance.heycan.deeplink.handler

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bytedance.heycan.R
import com.bytedance.heycan.delegate.AccountDelegate
import com.bytedance.heycan.homepage.MainActivity
import com.bytedance.heycan.homepage.api.builder.HomeIntent
import com.bytedance.heycan.lynx.ui.LynxPermissionCheckingActivity
import com.bytedance.heycan.mediaselector.config.MediaType
import com.bytedance.heycan.mediaselector.intent.AudioSelectorBuilder
import com.bytedance.heycan.mediaselector.intent.MediaSelectorBuilder
import com.bytedance.heycan.publish.intent.PublishIntentBuilder

class PublishLinkHandler : DeepLinkHandler {

    override fun handle(context: Context, uri: Uri, isInternal: Boolean): Boolean {
        // This shortcut matches only an explicit false, so a null name set falls through to the
        // type parsing below.
        if (uri.queryParameterNames?.contains("type") == false) {
            // url不含type参数，直接打开首页
            context.startActivity(HomeIntent.builder(context).build()
                .apply { if (context is Application) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
            return true
        }
        // A type that is not an integer, for example type=abc, becomes null and takes the home
        // branch below.
        val type = uri.getQueryParameter("type")?.toIntOrNull()

        // Copies the target's extras and component into the intent for
        // LynxPermissionCheckingActivity, together with the storage permission under
        // permission_key. The target itself is not started here.
        val launchWithPermission: (targetIntent: Intent) -> Unit = { targetIntent: Intent ->
            val intent = Intent(context, LynxPermissionCheckingActivity::class.java)
            intent.putExtras(targetIntent)
            intent.putExtra(
                "permission_key",
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            intent.putExtra("component", targetIntent.component)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        if (type != 2 && type != 5 && type != 3) {
            launchWithPermission(HomeIntent.builder(context).build())
        } else {
            AccountDelegate.login(
                context,
                loginSuccess = {
                    launchWithPermission(
                        when (type) {
                            2 -> buildMediaIntentForMode(context, 0)
                            5 -> buildMediaIntentForMode(context, 1)
                            3 -> buildPublishIntent(context)
                            else -> HomeIntent.builder(context).build()
                        }
                    )
                },
                loginFailed = {
                    // 登录失败的话跳转首页
                    MainLauncher.launchMain(context)
                }
            )
        }

        // Returns true even while login is still pending, because the outcome only arrives through
        // the callbacks.
        return true
    }

    /**
     * Builds an audio selector that passes the chosen paths, under the key paths, to a publish
     * screen of type 2.
     */
    fun buildPublishIntent(context: Context): Intent = AudioSelectorBuilder.builder(context)
        .setPathsKey("paths")
        .setIntent(
            PublishIntentBuilder.create(context)
                .setType(2)
                .enableAddAndDelete()
                .build()
        )
        .build()

    /**
     * Builds a multi-select media picker of up to 20 items. Its results go under paths to a
     * publish screen whose type equals mode.
     */
    fun buildMediaIntentForMode(context: Context, mode: Int): Intent {
        // The video duration limit is 300000 when mode is 1 and 5000 for any other mode, so mode 0
        // gets 5000.
        return MediaSelectorBuilder.builder(context)
            .setPathsKey("paths")
            .setIntent(
                PublishIntentBuilder.create(context)
                    .setType(mode)
                    .enableAddAndDelete()
                    .build()
            )
            .enableUpdateSelectedForResult()
            .setMaxCount(20)
            .setVideoDurationLimit(if (mode == 1) 300000 else 5000)
            .enableMulti()
            .apply {
                // Modes other than 0 and 1 get neither tips nor a media type filter.
                when (mode) {
                    // 0 时提示视频转GIF，1 时只选视频
                    0 -> setTips(context.resources.getString(R.string.sticker_video_to_gif_tips))
                    1 -> setMediaTypes(arrayOf(MediaType.VIDEO))
                }
            }
            .build()
    }

    private object MainLauncher {
        /**
         * Starts MainActivity as a launcher entry with NEW_TASK, so a context that is not an
         * activity can still start it.
         */
        fun launchMain(context: Context) {
            val launcherIntent = Intent(Intent.ACTION_MAIN)
            launcherIntent.component = ComponentName(context, MainActivity::class.java)
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(launcherIntent)
        }
    }

    companion object
}
