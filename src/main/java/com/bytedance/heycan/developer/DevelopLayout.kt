/*
 * A developer menu view that, once constructed, lists the device, install and user identifiers and
 * the git commit head in two groups. Tapping an item copies its value to the clipboard and shows a
 * confirmation toast.
 */
package com.bytedance.heycan.developer

import android.content.Context
import android.util.AttributeSet
import android.widget.Toast
import com.bytedance.heycan.developer.config.DeveloperEnvironment
import com.bytedance.heycan.ui.view.a.MenuGroupView
import com.bytedance.heycan.util.ClipboardUtil

class DevelopLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : MenuGroupView(context, attrs) {
    private fun initMenu() {
        // Subtitles are read once, at construction. A LiveData that has no value yet shows as an
        // empty string, and nothing here refreshes it later.
        addSubGroup("设备信息") {
            addItem {
                title = "Copy deviceId"
                subtitle = DeveloperEnvironment.env.deviceIdLiveData.value ?: ""
                // Copies the displayed subtitle, so an empty id copies an empty string.
                onMenuClickListener = { copyToClipboard(subtitle.toString()) }
            }.apply {
                addDivider()
            }
            addItem {
                title = "Copy installId"
                subtitle = DeveloperEnvironment.env.installIdLiveData.value ?: ""
                onMenuClickListener = { copyToClipboard(subtitle.toString()) }
            }.apply {
                addDivider()
            }
            addItem {
                title = "Copy userId"
                subtitle = DeveloperEnvironment.env.userId
                onMenuClickListener = { copyToClipboard(subtitle.toString()) }
            }
        }
        addSubGroup("版本相关") {
            addItem {
                title = "Git Commit Head"
                subtitle = DeveloperEnvironment.env.gitCommitHead
                // Copies the env value read at click time, not the subtitle.
                onMenuClickListener = { copyToClipboard(DeveloperEnvironment.env.gitCommitHead) }
            }
        }
    }

    fun copyToClipboard(text: String) {
        ClipboardUtil.copyToClipboard(context, text)
        Toast.makeText(context.applicationContext, "复制成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * Runs after the MenuGroupView constructor, so the base view is ready before groups are added.
     */
    init {
        initMenu()
    }
}
