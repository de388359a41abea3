/*
 * Decides which URLs the JS bridge auth check accepts by matching the URL's host against a list of
 * allowed hosts. The list is read once, at construction, from the "WebviewAllowHostList" settings
 * entry and parsed with Gson. isUrlAllowed checks and parses the URL, then isHostAllowed does
 * exact or subdomain matching.
 */
package com.bytedance.heycan.init.sdk.web

import android.app.Application
import android.net.Uri
import android.text.TextUtils
import com.bytedance.heycan.init.sdk.core.SettingsManager
import com.bytedance.sdk.bridge.js.auth.AuthChecker
import com.bytedance.sdk.bridge.js.util.UrlUtils
import com.google.gson.Gson

class WebViewAllowHostChecker(
    private val application: Application
) : AuthChecker() {
    /**
     * Filled only by loadAllowlist during init and never cleared, so a settings change after
     * construction has no effect on this instance.
     */
    private val allowedHosts: MutableList<String> = arrayListOf()

    init {
        loadAllowlist()
    }

    private fun loadAllowlist() {
        val settings = SettingsManager.getSettings(application, "WebviewAllowHostList")
        // With no settings entry, config stays null and the list stays empty, which lets every
        // host through.
        val config = settings?.run { Gson().fromJson(toString(), WebViewAllowHostConfig::class.java) }
        config?.run {
            allowedHosts.addAll(allowlist)
        }
    }

    // An empty allowlist allows every host; otherwise the host or one of its subdomains must be listed.
    private fun isHostAllowed(host: String): Boolean {
        if (allowedHosts.isEmpty()) {
            return true
        }
        if (TextUtils.isEmpty(host)) {
            return false
        }
        allowedHosts.forEach {
            // The leading dot keeps suffix matches on label boundaries: with "example.com" listed,
            // "a.example.com" passes but "badexample.com" does not.
            if (TextUtils.equals(host, it) || host.endsWith(".$it")) {
                return true
            }
        }
        return false
    }

    override fun isUrlAllowed(url: String?): Boolean {
        if (!UrlUtils.isValidUrl(url)) {
            return false
        }
        return try {
            // A URL without a host returns false at once, and a RuntimeException from parsing is
            // printed and also gives false.
            isHostAllowed(Uri.parse(url).host ?: return false)
        } catch (e: RuntimeException) {
            e.printStackTrace()
            false
        }
    }
}
