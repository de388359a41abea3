/*
 * Exposes developer switches and strings as properties, each backed by a preferenceDelegate built
 * from the application, the dev.config file name, a key and a last argument. Reading a property
 * goes through its delegate. Only customServer is declared var, so it is the one option that can
 * be assigned here. Field initializers read DeveloperEnvironment.application, so
 * DeveloperEnvironment.init must run before DevConfig is first touched.
 */
package com.bytedance.heycan.developer.config

import android.app.Application
import com.bytedance.heycan.util.preference.preferenceDelegate

/**
 * 开发者配置项，保存在 dev.config 偏好文件中。
 */
object DevConfig {
    /**
     * The lazy wrapper only defers the read until application is first read. The delegates below
     * read that getter while the object initializes, so the read happens as soon as DevConfig
     * loads. If the lateinit is still unset, UninitializedPropertyAccessException is thrown there.
     */
    private val applicationLazy = lazy { DeveloperEnvironment.application }

    private val application: Application
        get() = applicationLazy.value

    /**
     * Every delegate shares dev.config and differs only by key and last argument. String keys pass
     * an empty string and boolean keys pass false, except KEY_CHECK_LOGIN_FOR_PUBLISH_EDIT, which
     * passes true.
     */
    private val customServerPref = preferenceDelegate(
        application,
        "dev.config",
        "KEY_CUSTOM_SERVER",
        ""
    )

    private val openBoePref = preferenceDelegate(
        application,
        "dev.config",
        "KEY_OPEN_BOE",
        false
    )

    private val boePassDiamondPref = preferenceDelegate(
        application,
        "dev.config",
        "KEY_BOE_PASS_DIAMOND",
        ""
    )

    private val openEtPref = preferenceDelegate(
        application,
        "dev.config",
        "KEY_OPEN_ET",
        false
    )

    private val ttEnvPref = preferenceDelegate(
        application,
        "dev.config",
        "KEY_TT_ENV",
        ""
    )

    private val openPpePref = preferenceDelegate(
        application,
        "dev.config",
        "KEY_OPEN_PPE",
        false
    )

    private val openSettingsDebugPref = preferenceDelegate(
        application,
        "dev.config",
        "KEY_OPEN_SETTINGS_DEBUG",
        false
    )

    private val enableGeckoDebugPref = preferenceDelegate(
        application,
        "dev.config",
        "KEY_ENABLE_GECKO_DEBUG",
        false
    )

    /**
     * The key is KEY_OPEN_LYNX_DEBUG rather than a name matching the field, so changing the key
     * string would stop reading values saved under it.
     */
    private val enableLynxDebugPref = preferenceDelegate(
        application,
        "dev.config",
        "KEY_OPEN_LYNX_DEBUG",
        false
    )

    private val forceLynxIpPref = preferenceDelegate(
        application,
        "dev.config",
        "KEY_FORCE_LYNX_IP",
        ""
    )

    var placeholder: String = ""

    /** The template resource CDN host that the network must not intercept; none unless set. */
    var geckoHost: String = ""

    val emptyList: List<String> = emptyList()

    private val openWebviewTtnetPref = preferenceDelegate(
        application,
        "dev.config",
        "KEY_OPEN_WEBVIEW_TTNET",
        false
    )

    private val useTestPrefixInTitlePref = preferenceDelegate(
        application,
        "dev.config",
        "KEY_USE_TEST_PREFIX_IN_TITLE",
        false
    )

    private val checkLoginForPublishEditPref = preferenceDelegate(
        application,
        "dev.config",
        "KEY_CHECK_LOGIN_FOR_PUBLISH_EDIT",
        true
    )

    private val showEditorFpsPref = preferenceDelegate(
        application,
        "dev.config",
        "KEY_SHOW_EDITOR_FPS",
        false
    )

    private val forceUseFfmpegPref = preferenceDelegate(
        application,
        "dev.config",
        "KEY_FORCE_USE_FFMPEG",
        false
    )

    /**
     * Because this is a var, assigning it calls customServerPref's setValue. The other options can
     * only be read.
     */
    var customServer by customServerPref

    val isOpenBoe by openBoePref

    val boePassDiamond by boePassDiamondPref

    val isOpenET by openEtPref

    val ttEnv by ttEnvPref

    val isOpenPPE by openPpePref

    val isOpenSettingsDebug by openSettingsDebugPref

    val enableGeckoDebug by enableGeckoDebugPref

    val enableLynxDebug by enableLynxDebugPref

    val forceLynxIPAddress by forceLynxIpPref

    val enableWebTTNet by openWebviewTtnetPref

    val useTestPrefixInTitle by useTestPrefixInTitlePref

    val checkLoginForPublishEdit by checkLoginForPublishEditPref

    val showEditorFps by showEditorFpsPref

    val forceUseFFMpeg by forceUseFfmpegPref

}
