/*
 * Checks two things on the shared LoginManager and LoginFlowManager singletons. The first is that
 * a parsed page config survives a save and load. The second is how API errors reach a flow's
 * interceptor until the flow ends. The Recorder is added before each test and removed after,
 * because the listener list outlives a single test. The interceptor test calls the manager's
 * static result, fail and finish entry points directly, without opening any page.
 */
package com.bytedance.account.sdk.login

import com.bytedance.account.sdk.login.api.ApiResponse
import com.bytedance.account.sdk.login.config.LoginPageConfig
import com.bytedance.account.sdk.login.flow.LoginFlowManager
import com.bytedance.account.sdk.login.flow.LoginResult
import com.bytedance.account.sdk.login.flow.task.LoginTask
import com.bytedance.account.sdk.login.model.AuthRequest
import com.bytedance.account.sdk.login.page.config.LoginConfig
import com.bytedance.account.sdk.login.thirdparty.CommonUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginFlowAndConfigTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Records listener events in order, such as "error:1202" and "finish:false".
     */
    private val recorder = LoginTestHost.Recorder()

    @Before
    fun setUp() {
        LoginTestHost.configure(app, "{}")
        LoginManager.getInstance().addLoginListener(recorder)
    }

    @After
    fun tearDown() {
        LoginManager.getInstance().removeLoginListener(recorder)
    }

    /**
     * verifyType is the only value spliced into the JSON, so config(6) and config(0) differ in
     * that one field.
     */
    private fun config(verifyType: Int) = LoginPageConfig.parse(app, """
        {"baseConfig":{"loginMode":0,"regionType":"+852","buttonRadius":8,
           "color":{"primaryColor":"#FF112233","pageBackgroundColor":"#FFFAFAFA"},
           "verifyCodeLength":{"sms":6,"email":8,"verifyType":$verifyType}},
         "pageContent":{"login":{"common":{"pageTitle":"Welcome","oneKeyLogin":["share"],"thirdParties":["aweme","password"]},"sms":{"pageTitle":"Code"}}}}""")

    @Test
    fun thePageConfigIsSavedAndLoadedWithAllItsValues() {
        val saved = config(6)
        LoginManager.getInstance().setLoginConfig(saved)
        val loaded = CommonUtils.loadUiConfig()
        // equal, also in the sms page's config, which is read back as another JSON object
        assertEquals(saved, loaded)
        // The literal 0xFF112233 is a Long that is too large for Int, so toInt() gives the
        // negative ARGB int that "#FF112233" parses to.
        assertEquals(0xFF112233.toInt(), loaded.pageConfig.colorConfig.primaryColor)
        assertEquals(6, loaded.pageConfig.verifyCodeConfig.smsLength)
        assertEquals("+852", loaded.pageConfig.regionType)
        // The JSON lists only "share", yet the loaded order expected here is share, then sms, then
        // password.
        assertEquals(listOf(LoginConfig.LoginMethod.share, LoginConfig.LoginMethod.sms, LoginConfig.LoginMethod.password),
            loaded.loginConfig.oneKeyLoginOrder)
        assertEquals(listOf("aweme", "password"), loaded.loginConfig.thirdParties)

        // a config that differs in one value replaces the saved one
        LoginManager.getInstance().setLoginConfig(config(0))
        assertEquals(0, CommonUtils.loadUiConfig().pageConfig.verifyCodeConfig.verifyType)
    }

    @Test
    fun aFlowsInterceptorTakesTheErrorsItWantsUntilTheFlowFinishes() {
        val seen = mutableListOf<ApiResponse>()
        // The interceptor records every response it is offered, but claims only code 1202.
        LoginManager.getInstance().startLogin(AuthRequest.Builder().setInterceptor { seen.add(it); it.code == 1202 }.build())
        val task = LoginFlowManager.getInstance().loginTask

        // handleResult returns true because the interceptor claimed 1202, and the data object
        // arrives intact, as seen[0] shows below.
        assertTrue(LoginFlowManager.handleResult(task, 101, 1202, "wrong code", JSONObject().put("mobile", "1"), null))
        // 1009 is recorded but not claimed, so handleResult returns false.
        assertFalse(LoginFlowManager.handleResult(task, 101, 1009, "wrong password", null, null))
        assertEquals(listOf(1202, 1009), seen.map { it.code })
        assertEquals("1", seen[0].data.getString("mobile"))

        // Failing reports "error:1202" to the listeners but keeps the same task in place.
        LoginFlowManager.failTask(task, LoginResult.ofError(1202, "wrong code"))
        // failing keeps the task; finishing ends it and its interceptor
        assertEquals(task, LoginFlowManager.getInstance().loginTask)
        // Finishing emits "finish:false" and drops the task with its interceptor, so a later 1202
        // is no longer claimed and the manager holds a different task.
        LoginFlowManager.finishTask(LoginTask::class.java, LoginResult.ofSuccess(false))
        assertFalse(LoginFlowManager.handleResult(task, 101, 1202, "wrong code", null, null))
        assertEquals(listOf("error:1202", "finish:false"), recorder.events)
        assertTrue(LoginFlowManager.getInstance().loginTask != task)
    }
}
