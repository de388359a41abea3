/*
 * Holds app, device and reporting settings; required fields have no defaults, while flags such as
 * isMainProcess, adjustTerminate and the SharedStorage options fall back to defaults.
 */
package com.lm.components.report

import android.content.Context
import android.os.Bundle

/**
 * As a data class, its equality and copy() cover every field, including the Context and Bundle.
 */
data class ReportConfig(
  val debug: Boolean = false,
  val context: Context,
  val isMainProcess: Boolean = true,

  //aid
  val appId: Int,
  //应用英文名
  val appName: String,
  //应用中文名
  val appChineseName: String,
  //应用版本名
  val appVersionName: String,
  //应用版本号
  val appVersionCode: String,
  //版本号
  val manifestVersionCode: String,
  //版本号
  val updateVersionCode: String,
  //渠道来源
  val appChannel: String,
  val customHeader: Bundle,

  val deviceId: String,

  //可选
  //是否是游客模式
  val isTouristMode: Boolean = false,

  val adjustTerminate: Boolean = true,

  //是否需要SharedStorage
  val needSharedStorage: Boolean = false,
  //SharedStorage中是否要删除key
  val deleteSharedStorage: Boolean = true,

  val feedbackAppKey: String = "",

  )
