/*
 * Shows the personal information settings screen, whose close button just finishes the activity.
 * PersonalInfoLayout is a MenuGroupView with the (Context, AttributeSet) constructor used for XML
 * inflation. At construction it fills itself with one subgroup of three arrow items, each followed
 * by a divider. Each item opens a fixed web page through AccountDependencies.instance.webRouter,
 * passing a "0" or "1" string that openWebPage forwards as hideBar.
 */
package com.bytedance.heycan.account.setting

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.bytedance.heycan.R
import com.bytedance.heycan.account.dependency.AccountDependencies
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.ui.view.a.MenuGroupView

class PersonalInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_info_layout)
        // The !! makes a layout without R.id.iv_close fail here with a NullPointerException
        // instead of at a later use.
        findViewById<View>(R.id.iv_close)!!.setOnClickListener {
            finish()
        }
    }

    class PersonalInfoLayout(context: Context, attrs: AttributeSet) :
        MenuGroupView(context, attrs) {

        /**
         * Items are added in init, so they exist as soon as the view is constructed, including
         * during XML inflation.
         */
        init {
            addMenuItems()
        }

        private fun addMenuItems() {
            addSubGroup {
                addItem {
                    title = getStringRes(R.string.personal_info_collection_checklist)
                    textColor = getColorRes(android.R.color.black)
                    showArrow = true
                    onMenuClickListener = {
                        openWebPage(
                            "https://static.example/docs/info_statement.html",
                            "0"
                        )
                    }
                }
                addDivider(R.color.div_color)
                addItem {
                    title = getStringRes(R.string.personal_info_inquiry_correction)
                    textColor = getColorRes(android.R.color.black)
                    showArrow = true
                    // This is the only item that passes "1" as hideBar; the other two pass "0".
                    onMenuClickListener = {
                        openWebPage(
                            "https://account.example/personal_information/information",
                            "1"
                        )
                    }
                }
                addDivider(R.color.div_color)
                addItem {
                    title = getStringRes(R.string.setting_sdk_list)
                    textColor = getColorRes(android.R.color.black)
                    showArrow = true
                    onMenuClickListener = {
                        openWebPage(
                            "https://static.example/docs/third_party_sdk.html",
                            "0"
                        )
                    }
                }
                addDivider(R.color.div_color)
            }
        }

        /**
         * Only forwards its arguments; what hideBar changes depends on the router supplied by
         * AccountDependencies.
         */
        fun openWebPage(url: String, hideBar: String) {
            AccountDependencies.instance.webRouter.invoke(
                context, url, hideBar
            )
        }

        fun getStringRes(id: Int): String {
            return context.resources.getString(id)
        }

        fun getColorRes(id: Int): Int {
            // Passing a null theme resolves the color from resources alone, without applying any
            // theme.
            return ResourcesCompat.getColor(context.resources, id, null)
        }
    }

}
