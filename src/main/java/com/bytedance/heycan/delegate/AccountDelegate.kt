/*
 * Wraps the account SDK behind one object: the getters pass straight through to the account
 * instance, while login() either reports success at once or starts the SDK login task and
 * registers a LoginListener with both LoginManager and a local list. The SDK then drives that
 * listener. Its onCancel or onFinish calls the caller's lambdas, and a one-shot listener posts its
 * own removal to the main thread. After a successful login the bind flag can send the user through
 * the binding screen before success is reported. releaseLoginListeners drops the one-shot
 * listeners that are still registered and keeps the persistent ones.
 */
package com.bytedance.heycan.delegate

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.bytedance.account.sdk.login.LoginManager
import com.bytedance.account.sdk.login.callback.SessionListener
import com.bytedance.account.sdk.login.flow.task.LoginTask
import com.bytedance.account.sdk.login.model.AuthRequest
import com.bytedance.heycan.R
import com.bytedance.heycan.account.setting.guide.VegaBindingActivity
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.util.thread.MainThreadUtils

object AccountDelegate {

    /**
     * Created from AppInfo.application the first time AccountDelegate is touched, so
     * AppInfo.setApplication must have run by then or reading the lateinit property throws.
     */
    private val account = com.bytedance.sdk.account.c.g.a(AppInfo.application)
    /**
     * Mirrors the listeners this object has handed to LoginManager, so releaseLoginListeners can
     * find the one-shot ones.
     */
    private val loginListeners = arrayListOf<LoginListener>()

    /**
     * 获取用户id
     */
    fun getUserId(): Long {
        return account.b()
    }

    /**
     * 获取用户昵称
     */
    fun getUserName(): String {
        return account.e()
    }

    /**
     * 获取用户token
     */
    fun getSessionToken(): String {
        // A null token is returned as an empty string.
        return account.g() ?: ""
    }

    /**
     * 获取用户头像url
     */
    fun getAvatarUrl(): String {
        return account.d()
    }

    /**
     * 判断用户是否登录
     */
    fun isLoggedIn(): Boolean {
        return account.a()
    }

    /**
     * 读取账号信息中的绑定标志位
     */
    fun hasBindAccount(): Boolean {
        // Missing account info counts as not bound.
        return account.j()?.f ?: false
    }

    /**
     * 获取XTT token
     */
    fun getXTTToken(): String {
        return com.ss.android.token.c_2.a()
    }

    /**
     * 统一登录入口
     * 1. 已经登录时回调 loginSuccess
     * 2. 未登录时，登录成功后若绑定标志位为true则先打开绑定界面，返回后再回调 loginSuccess，并记录已非首次登录
     * 3. 未登录时，登录失败或取消时回调 loginFailed
     */
    fun login(
        context: Context,
        source: String? = null,
        scene: String? = null,
        loginSuccess: () -> Unit,
        loginFailed: (String) -> Unit
    ) {
        // When already logged in, success is reported synchronously and no login screen opens.
        if (this.isLoggedIn()) {
            loginSuccess()
        } else {
            // The anonymous listener keeps the default oneShot = true, so at most one of its three
            // callbacks fires and it unregisters itself once the flow finishes.
            startLogin(context, source, scene, object : LoginListener() {
                override fun onLoginSuccess() {
                    // The binding screen needs a BaseActivity to come back to; from any other
                    // context the login goes on to loginSuccess without it.
                    if (hasBindAccount()) {
                        (context as? BaseActivity)?.launchActivityForResult(
                            Intent(context, VegaBindingActivity::class.java)
                        ) {
                            loginSuccess()
                        } ?: loginSuccess()
                    } else {
                        loginSuccess()
                    }
                    // Runs as soon as success arrives, while any binding screen is still open.
                    // LoginPreferences builds its config name at call time, so this writes under
                    // the newly logged-in user's id.
                    LoginPreferences.setFirstLogin(false)
                }

                override fun onLoginFailed(message: String?) {
                    loginFailed(message ?: "")
                }

                override fun onLoginCancelled() {
                    // Cancellation reaches the caller as a failure with an empty message.
                    loginFailed("")
                }
            })
        }
    }

    /**
     * 开始登录
     */
    private fun startLogin(
        context: Context,
        source: String?,
        scene: String?,
        listener: LoginListener?
    ) {
        // A null source or scene is sent as an empty string, and when the context is an Activity a
        // slide-in transition replaces the default one.
        LoginTask.start(context,
            AuthRequest.Builder()
                .setSource(source ?: "")
                .setScene(scene ?: "")
                .setScreenMode("fullscreen")
                .build())
        (context as? Activity)
            ?.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
        // The listener is registered only after the login task has started, and it goes through
        // addLoginListener so it lands in both lists.
        listener?.let {
            addLoginListener(it)
        }
    }

    // region 登录监听事件

    /**
     * 添加登录回调
     */
    fun addLoginListener(heycanLoginListener: LoginListener) {
        loginListeners.add(heycanLoginListener)
        LoginManager.getInstance().addLoginListener(heycanLoginListener)
    }

    /**
     * 移除回调事件
     */
    fun removeLoginListener(heycanLoginListener: LoginListener) {
        loginListeners.remove(heycanLoginListener)
        LoginManager.getInstance().removeLoginListener(heycanLoginListener)
    }

    /**
     * 添加账号监听
     */
    fun addAccountListener(listener: com.bytedance.sdk.account.api.b_2) {
        account.a(listener)
    }

    /**
     * 移除账号监听
     */
    fun removeAccountListener(listener: com.bytedance.sdk.account.api.b_2) {
        account.b(listener)
    }

    /**
     * 释放一次性的回调事件
     */
    fun releaseLoginListeners() {
        val loginManager = LoginManager.getInstance()
        // The predicate returns each listener's oneShot flag, so one-shot listeners are
        // unregistered from LoginManager and dropped from the local list, while persistent ones
        // stay in both; with [A one-shot, B persistent], only A goes.
        loginListeners.removeAll {
            if (it.oneShot) {
                loginManager.removeLoginListener(it)
            }
            it.oneShot
        }
    }

    //endregion

    /**
     * 登录事件监听器
     *
     * @param oneShot: 为true时，在登录结束后自动移除且只回调一次，false时需要主动调用[removeLoginListener]
     *
     * onLoginFailed：登录失败回调
     * onLoginSuccess：登录成功回调
     * onLoginCancelled：取消回调
     */
    abstract class LoginListener(val oneShot: Boolean = true) : SessionListener {
        // 是否登录失败的标志位
        var isLoginFailed = false
        // 登录失败的错误信息
        var errorMsg: String? = ""

        /**
         * Stays true until the first callback passes through runOnce on a one-shot listener.
         */
        private var isInvokeOnce = true

        /**
         * onStart and onSuccess do nothing; success is reported from onFinish(true) instead.
         */
        override fun onStart() {
        }

        abstract fun onLoginFailed(message: String?)
        abstract fun onLoginSuccess()
        abstract fun onLoginCancelled()

        override fun onSuccess() {
        }

        // 登录取消
        override fun onCancel() {
            // Guarded by runOnce, so on a one-shot listener a cancel followed by onFinish(false)
            // calls only onLoginCancelled.
            runOnce {
                AppLogger.logDebug("HeycanAccount", "login cancel")
                onLoginCancelled()
            }
        }

        // 登录出错，记录错误信息
        override fun onErrorWithTicket(ticket: String?, code: Int, msg: String?) {
            // This only records the error. onLoginFailed fires later, from onFinish(false).
            isLoginFailed = true
            errorMsg = msg
        }

        // 登录流程结束
        override fun onFinish(success: Boolean) {
            runOnce {
                if (success) {
                    AppLogger.logDebug("HeycanAccount", "login success")
                    onLoginSuccess()
                } else {
                    // A failed finish with no recorded error calls neither callback, but on a
                    // one-shot listener it still uses up runOnce.
                    if (isLoginFailed) {
                        onLoginFailed(errorMsg)
                    }
                }
            }
            // 通过主线程消息队列移除监听
            if (oneShot) {
                (MainThreadUtils.postOnMainThread {
                    // This is the outer object's removeLoginListener, so the listener leaves both
                    // LoginManager and the local list; posting it makes the removal run after this
                    // callback has returned.
                    removeLoginListener(this)
                })
            }
        }

        private fun runOnce(block: () -> Unit) {
            // The flag is cleared after the first run, so every later call on a one-shot listener
            // is skipped; a persistent listener runs each block.
            if (oneShot) {
                if (isInvokeOnce) {
                    block()
                }
                isInvokeOnce = false
            } else {
                block()
            }
        }
    }
}
