/*
 * getUrlConfig always returns UrlConfig.CHINA, and instance returns the object itself.
 */
package com.lm.components.report

import com.ss.android.common.applog.UrlConfig

object UrlConfigProvider {
  val instance get() = this

  fun getUrlConfig(): UrlConfig {
    return UrlConfig.CHINA
  }
}
