/*
 * Returns the nullable string that m.a(context).c() yields for the given context.
 */
package com.lm.components.report.oaid

import android.content.Context

import com.ss.android.deviceregister.a.m

object OaidProvider {
    fun getOaid(context: Context): String? {
        return m.a(context).c()
    }
}
