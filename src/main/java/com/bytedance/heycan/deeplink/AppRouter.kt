/*
 * Routes deep-link URIs either to in-app handlers or to other installed apps. registerRouters
 * fills a table keyed by host and then by slash-free path. route looks a URI up in that table when
 * its scheme equals the app key, and runs activity handlers only after AccountDelegate.login
 * succeeds. Any other scheme is matched against appList and opened externally, with the app market
 * as fallback. registerRouters must run before route, or every internal lookup misses.
 */
package com.bytedance.heycan.deeplink

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.bytedance.heycan.R
import com.bytedance.heycan.account.edit.ProfileActivity
import com.bytedance.heycan.account.edit.avatar.AvatarPreviewActivity
import com.bytedance.heycan.account.setting.SettingsActivity
import com.bytedance.heycan.account.setting.bind.AppBindingActivity
import com.bytedance.heycan.account.setting.security.ProfileSecurityActivity
import com.bytedance.heycan.delegate.AccountDelegate
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.delegate.AppLogger
import com.bytedance.heycan.delegate.ToastUtils
import com.bytedance.heycan.deeplink.handler.ActivityDeepLinkHandler
import com.bytedance.heycan.deeplink.handler.DeepLinkHandler
import com.bytedance.heycan.deeplink.handler.HomePageDeepLinkHandler
import com.bytedance.heycan.deeplink.handler.LynxDeepLinkHandler
import com.bytedance.heycan.deeplink.handler.LynxViewDeepLinkHandler
import com.bytedance.heycan.deeplink.handler.PublishLinkHandler
import com.bytedance.heycan.deeplink.handler.WebDeepLinkHandler
import com.bytedance.heycan.homepage.MainActivity
import com.bytedance.heycan.util.MarketUtil

/**
 * 应用内路由中心
 */
object AppRouter {

    /**
     * Reads AppInfo.application on first access and reuses it afterwards.
     */
    private val applicationLazy = lazy { AppInfo.application }
    /**
     * Maps host to a map of path to item; a later item with the same host and path replaces the
     * earlier one.
     */
    private val routerMap = hashMapOf<String, HashMap<String, RouterItem>>()

    private val application: Application
        get() = applicationLazy.value

    /**
     * Built when the object initializes, so it reads string resources at once; AppInfo.application
     * must already be set the first time AppRouter is touched.
     */
    private val appList = listOf(
        AppItem(
            appSchema = "videocut",
            pkg = "com.lemon.lv",
            name = application.resources.getString(R.string.app_vega)
        )
    )

    fun registerRouters() {
        addRouter(RouterItem("user", "setting", ActivityDeepLinkHandler(SettingsActivity::class.java)))
        addRouter(RouterItem("user", "account_security", ActivityDeepLinkHandler(ProfileSecurityActivity::class.java)))
        addRouter(RouterItem("user", "profile_edit", ActivityDeepLinkHandler(ProfileActivity::class.java)))
        addRouter(RouterItem("main", "bind_app", ActivityDeepLinkHandler(AppBindingActivity::class.java)))
        addRouter(RouterItem("user", "avatar_edit", ActivityDeepLinkHandler(AvatarPreviewActivity::class.java)))
        addRouter(RouterItem("user", "avatar_view", ActivityDeepLinkHandler(AvatarPreviewActivity::class.java)))
        addRouter(RouterItem("main", "web", WebDeepLinkHandler()))
        addRouter(RouterItem("main", "lynx", LynxViewDeepLinkHandler()))
        addRouter(RouterItem("main", "creation", PublishLinkHandler()))
        addRouter(RouterItem("main", "tabbar", HomePageDeepLinkHandler()))
        addRouter(RouterItem("remote_debug_lynx", "enable", LynxDeepLinkHandler()))
    }

    /**
     * Reuses the host's inner map when one exists, so several paths under one host all stay
     * registered.
     */
    private fun addRouter(router: RouterItem) {
        val routers = routerMap[router.host] ?: hashMapOf()
        routers[router.path] = router
        routerMap[router.host] = routers
    }

    /**
     * Returns true when something was opened or a login-gated launch was started, and false when
     * nothing matched; isTrusted passes unchanged to the handler.
     */
    fun route(context: Context, uri: Uri, isTrusted: Boolean = false): Boolean {
        AppLogger.logDebug("DeeplinkRouter", uri.toString())
        if (uri.scheme == AppInfo.getAppKey()) {
            // 处理项目内部的跳转
            if (TextUtils.isEmpty(uri.host) || TextUtils.isEmpty(uri.path)) {
                // A URI missing its host or path opens the home screen instead.
                launchMain(context)
                return true
            }
            val route = findRouter(uri.host, uri.path)
            if (route != null) {
                // Activity targets wait for login, but true is returned at once whatever the
                // outcome; a failed login falls back to the home screen.
                return if (route.router is ActivityDeepLinkHandler) {
                    AccountDelegate.login(context, loginSuccess = {
                        route.router.handle(context, uri, isTrusted)
                    }, loginFailed = {
                        launchMain(context)
                    })
                    true
                } else {
                    route.router.handle(context, uri, isTrusted)
                }
            }
        } else {
            // 处理跨App跳转
            for (app in appList) {
                // Only apps whose schema equals the URI scheme are tried, and the first match
                // returns either way.
                if (app.appSchema == uri.scheme) {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    runCatching {
                        context.startActivity(intent)
                        // Because runCatching is inline, this returns from route itself, so a
                        // successful launch skips the market fallback.
                        return true
                    }.exceptionOrNull()?.let {
                        // A failed launch, such as no app handling the intent, opens the market
                        // for that package; the not-installed toast appears only when the market
                        // also fails.
                        val result = MarketUtil.openAppMarket(context, app.pkg)
                        if (!result) {
                            ToastUtils.show(
                                application, String.format(
                                    application.resources.getString(R.string.app_not_installed_tip),
                                    app.name
                                )
                            )
                        }
                        return result
                    }
                }
            }
        }
        // Reached when an internal URI has no registered route or no app matches the scheme.
        return false
    }

    fun launchMain(context: Context) {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.component = ComponentName(context, MainActivity::class.java)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // NEW_TASK lets this start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun findRouter(host: String?, path: String?): RouterItem? {
        // Strips every slash from the path, so /setting becomes setting and /a/b becomes ab; a
        // null host or path gives null.
        return routerMap[host ?: return null]?.get(path?.replace("/", "") ?: return null)
    }

    data class RouterItem(
        val host: String,
        val path: String,
        val router: DeepLinkHandler,
    )

    data class AppItem(
        val appSchema: String,
        val pkg: String,
        val name: String,
    )
}
