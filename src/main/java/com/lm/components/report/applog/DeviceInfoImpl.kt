/*
 * Saves x.b() and x.d() as service_did and service_iid in the shared Keva repo; getters prefer
 * stored values, falling back to live x calls.
 */
package com.lm.components.report.applog

import android.content.Context
import android.text.TextUtils
import com.bytedance.keva.Keva
import com.bytedance.keva.KevaBuilder
import com.lm.components.report.ReportManager
import com.ss.android.common.applog.x

/*
* 主要用来管理did的变更
 */

class DeviceInfoImpl : DeviceInfo {

    private var keva: Keva? = null;

    override fun init(context: Context) {
        KevaBuilder.getInstance().setContext(context.applicationContext)
        keva = Keva.getRepo("applog_info_properties", 1)
        updateDeviceInfo()
    }


    /**
     * Skipped while x.b() is empty, so an empty did never replaces a stored one.
     */
    override fun updateDeviceInfo() {
        val isInit = !TextUtils.isEmpty(x.b())
        if (isInit) {
            ReportManager.logger?.warn("yxcore-yxreport-DeviceInfoImpl", "updateDeviceInfo() did = ${x.b()},iid = ${x.d()}")
            keva?.storeString("service_iid", x.d())
            keva?.storeString("service_did", x.b())
        }
    }

    override fun getDeviceId(): String? {
        val did = keva?.getString("service_did", "")
        // A blank or missing stored value, or no repo, falls through to x.b().
        return if (did.isNullOrBlank()) {
            x.b()
        } else did
    }

    override fun getInstallId(): String? {
        val iid = keva?.getString("service_iid", "")
        return if (iid.isNullOrBlank()) {
            x.d()
        } else iid
    }
}
