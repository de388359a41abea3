/*
 * Configures the announce component to explain the storage permission group and to send the user
 * to the app settings page when they choose to close it. init registers one item, turns on
 * permission checking, plugs in a display handler that shows the host's confirm dialog, and
 * forwards the component's log events to the account logger. Both inner classes rely on
 * AccountDependencies fields being set first.
 */
package com.bytedance.heycan.account.dependency

import android.app.Activity
import android.app.Application
import android.content.Context
import com.bytedance.heycan.R
import com.lm.components.announce.AnnounceManager
import com.lm.components.announce.b.AnnounceDisplay
import com.lm.components.announce.b.EventCallback
import com.lm.components.announce.c.AnnounceInfo

object AnnounceSetup {

    /**
     * Copied once, when this object is first initialised; that read throws if withLogger has not
     * run yet.
     */
    private val logger = AccountDependencies.logger

    fun init(application: Application) {
        AnnounceManager
            .init(application)
            .items(buildAnnounceItems(application))
            .permissionCheck(true)
            .announceCallback(AnnounceActionHandler())
            .log(AnnounceLogBridge())
            .start()
    }

    private fun buildAnnounceItems(context: Context): List<AnnounceInfo> =
        listOf(
            AnnounceInfo(
                "android.permission-group.STORAGE",
                "external_storage",
                context.resources.getString(R.string.saving_space_information),
                context.resources.getString(R.string.help_you_manage_function),
                context.resources.getString(R.string.if_close_may_effect_other_function)
            )
        )

    private class AnnounceActionHandler : AnnounceDisplay {

        // Casts context to Activity without a check, so a non-Activity context throws
        // ClassCastException. Confirming opens app settings and reports the item's eventParam;
        // cancelling does nothing.
        override fun show(context: Context, item: AnnounceInfo) {
            AccountDependencies.showConfirmDialog(
                context as Activity,
                item.warn,
                null,
                R.string.dialog_confirm,
                R.string.dialog_cancel,
                {
                    AnnounceManager.openAppSettings(context)
                    AccountDependencies.reporter(
                        "goto_close_permission__pm", mapOf(
                            "permission" to item.eventParam
                        )
                    )
                },
                { }
            )
        }

    }

    private class AnnounceLogBridge : EventCallback {

        override fun onEvent(tag: String, msg: String) {
            logger.log(tag, msg)
        }

    }
}
