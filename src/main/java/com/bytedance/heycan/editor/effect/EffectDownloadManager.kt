package com.bytedance.heycan.editor.effect

import android.content.Context
import android.os.Build
import com.bytedance.heycan.editor.text.ArtistEffectItem
import com.google.gson.Gson
import com.ss.ugc.effectplatform.artistapi.model.ArtistEffectModel
import com.ss.ugc.effectplatform.artistapi.model.GetResourcesInfoResponse
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * initialize must run before any other member is used, or the lateinit fields throw.
 */
object EffectDownloadManager {

  lateinit var effectPlatform: com.ss.ugc.effectplatform.d_2
  lateinit var artistPlatform: com.ss.ugc.effectplatform.artistapi.b_2

  fun initialize(context: Context) {
    val config = com.ss.ugc.effectplatform.c_2.a_2()
      .a("")
      .e(EffectConfig.device.deviceId())
      .b("6.4.0")
      .c(EffectConfig.device.channel())
      .g(Build.MODEL)
      .a(com.ss.ugc.effectplatform.a.a.b_2(GsonJsonConverter()))
      .d(EffectConfig.device.region())
      .a(context.applicationContext)
      .h(File(context.filesDir.absolutePath + "/effect/").absolutePath)
      .a(NetworkAdapter())
      .j("https://assets.example")
      .a(com.ss.ugc.effectplatform.c_2.c_3.TEST)
      .i(EffectConfig.device.appId())
      .a(1)
      .f("android")
      .a()

    effectPlatform = com.ss.ugc.effectplatform.d_2(config)

    val config2 = com.ss.ugc.effectplatform.artistapi.a_2.a_3()
      .a(EffectConfig.device.appId())
      .b(EffectConfig.device.appName())
      .c(EffectConfig.device.channel())
      .g("android")
      .k("760.0.0.52")
      .j("https://resources.example")
      .a(context.applicationContext)
      .i(File(context.filesDir.absolutePath + "/artist/").absolutePath)
      .a(com.ss.ugc.effectplatform.a.a.b_2(GsonJsonConverter()))
      .a(NetworkAdapter())
      .d(EffectConfig.device.region())
      .e(Build.MODEL)
      .f(EffectConfig.device.deviceId())
      .h("cn")
      .a(1)
      .a()
    artistPlatform = com.ss.ugc.effectplatform.artistapi.b_2(config2)
  }

  fun fetchEffects(page: Int, pageSize: Int, callback: ResourceListCallback) {
    // appId must parse as Int, or toInt throws NumberFormatException before any request is made.
    artistPlatform.a(EffectConfig.device.appId().toInt(),
      page, 0, pageSize,
      listener = object : com.ss.ugc.effectplatform.h.b_2<GetResourcesInfoResponse> {
        override fun a(response: GetResourcesInfoResponse?, exception: com.ss.ugc.effectplatform.model.b_2) {
          callback.onError(exception.b)
        }

        override fun a(response: GetResourcesInfoResponse) {
          val items = response.data?.effect_item_list
          // A null or empty list is reported through onError with an empty message, never as
          // onSuccess.
          if (items.isNullOrEmpty()) {
            callback.onError("")
          } else {
            val effects = arrayListOf<EditorItem>()
            // Null entries are skipped, so the result may be shorter than the list received.
            items.forEach { item ->
              if (item != null) {
                effects.add(item.toEffect())
              }
            }
            callback.onSuccess(effects)
          }
        }
      })
    // onStarted runs only after the request call has returned, not before it.
    callback.onStarted()
  }

  fun downloadEffect(effect: ArtistEffectModel, callback: DownloadCallback) {
    artistPlatform.a(effect, object : com.ss.ugc.effectplatform.artistapi.a.a_2 {
      // Progress updates are dropped, so DownloadCallback gets only the final result or error.
      override fun a(effect: ArtistEffectModel, progress: Int, total: Long) {
      }

      override fun a(effect: ArtistEffectModel?, exception: com.ss.ugc.effectplatform.model.b_2) {
        callback.onError(exception.b)
      }

      override fun a(response: ArtistEffectModel) {
        callback.onSuccess(response.toEffect())
      }
    })
  }

  class NetworkAdapter : com.ss.ugc.effectplatform.a.b.d_2 {
    /**
     * Request headers are copied in order, then Content-Encoding and Content-Type overwrite any
     * same-named ones.
     */
    override fun a(netRequest: com.ss.ugc.effectplatform.a.b.e): com.ss.ugc.effectplatform.a.b.f {
      val headMap = linkedMapOf<String, String>()
      netRequest.c?.forEach { header ->
        headMap[header.key] = header.value
      }
      headMap["Content-Encoding"] = "gzip"
      headMap["Content-Type"] = netRequest.e

      netRequest.apply {
        // Any failure while serializing or parsing params falls back to an empty JSON object.
        val params = try {
          d?.let { Gson().toJson(it) } ?: ""
        } catch (e: Exception) {
          ""
        }
        val paramsJson = try {
          JSONObject(params)
        } catch (e: Exception) {
          JSONObject()
        }
        // Only IOException becomes a 400 response; other exceptions reach the caller.
        return try {
          when (b) {
            com.ss.ugc.effectplatform.a.b.c_2.GET -> {
              getRequest(this, paramsJson, headMap)
            }
            com.ss.ugc.effectplatform.a.b.c_2.POST -> {
              postRequest(this, paramsJson, headMap)
            }
            else -> {
              // Methods other than GET and POST get a 400 response with b_2() as the body.
              return com.ss.ugc.effectplatform.a.b.f(400, com.ss.ugc.effectplatform.a.b.b_2(), 0L, "netRequest method error")
            }
          }
        } catch (e: IOException) {
          com.ss.ugc.effectplatform.a.b.f(400, com.ss.ugc.effectplatform.a.b.b_2(), 0L, e.message)
        }
      }
    }

    private fun postRequest(request: com.ss.ugc.effectplatform.a.b.e, paramsJson: JSONObject, headMap: Map<String, String>): com.ss.ugc.effectplatform.a.b.f {
      val res = EffectConfig.doPostSync(request.a, paramsJson, true, headMap).toNetResponse()
      return res
    }

    private fun getRequest(request: com.ss.ugc.effectplatform.a.b.e, paramsJson: JSONObject, headMap: Map<String, String>): com.ss.ugc.effectplatform.a.b.f {
      val res = EffectConfig.doGetSync(request.a, false, headMap).toNetResponse()
      return res
    }
  }

  fun ArtistEffectModel.toEffect(): EditorItem {
    return ArtistEffectItem(this)
  }

  interface ResourceListCallback {
    fun onSuccess(effects: List<EditorItem>)
    fun onError(message: String)
    fun onStarted()
  }

  interface DownloadCallback {
    fun onSuccess(effect: EditorItem)
    fun onError(message: String)
  }
}
