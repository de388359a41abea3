/*
 * Wraps two effect-platform SDK clients, one for effects and one for artist resources, both
 * configured from EditorConfig device data, and lets the editor list and download artist effects.
 * initialize must run first, because both clients are lateinit. fetchEffects sends a category
 * request, posts its outcome to the main thread and turns each non-null model into an EditorItem
 * through toEffect, while downloadEffect forwards SDK results without posting. Both clients send
 * their HTTP traffic through NetworkAdapter, which turns each SDK request into an EditorConfig GET
 * or POST call and maps the result back to a NetResponse.
 */
package com.bytedance.heycan.editor.effect

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.bytedance.heycan.editor.text.ArtistEffectItem
import com.google.gson.Gson
import com.ss.ugc.effectplatform.artistapi.model.ArtistEffectModel
import com.ss.ugc.effectplatform.artistapi.model.GetResourcesInfoResponse
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException

object EffectDownloadManager {

  /**
   * Set only by initialize; reading either client before that throws
   * UninitializedPropertyAccessException.
   */
  lateinit var effectPlatform: com.ss.ugc.effectplatform.EffectPlatform
  lateinit var artistPlatform: com.ss.ugc.effectplatform.artistapi.ArtistApi

  /**
   * Bound to the main looper, so fetch results reach callbacks on the UI thread whatever thread
   * the SDK answers on.
   */
  private val mainHandler = Handler(Looper.getMainLooper())

  /**
   * Builds both clients, and calling it again replaces them. EditorConfig.server() wins when it is
   * non-empty; otherwise each client falls back to its own host. Files go under filesDir/effect
   * and filesDir/artist, which keeps the two clients' downloads apart.
   */
  fun initialize(context: Context) {
    val effectConfig = com.ss.ugc.effectplatform.EffectConfig.Builder()
      .accessKey("")
      .deviceId(EditorConfig.device.deviceId())
      .sdkVersion("6.4.0")
      .channel(EditorConfig.device.channel())
      .deviceType(Build.MODEL)
      .jsonConverter(com.ss.ugc.effectplatform.bridge.json.JsonConverter(GsonJsonConverter()))
      .region(EditorConfig.device.region())
      .context(context.applicationContext)
      .effectDir(File(context.filesDir.absolutePath + "/effect/").absolutePath)
      .networkClient(NetworkAdapter())
      .host(EditorConfig.server().ifEmpty { EditorConfig.effectHost })
      .hostType(com.ss.ugc.effectplatform.EffectConfig.HostType.TEST)
      .appId(EditorConfig.device.appId())
      .retryCount(1)
      .platform("android")
      .build()

    effectPlatform = com.ss.ugc.effectplatform.EffectPlatform(effectConfig)

    val artistConfig = com.ss.ugc.effectplatform.artistapi.ArtistApiConfig.Builder()
      .appId(EditorConfig.device.appId())
      .appName(EditorConfig.device.appName())
      .channel(EditorConfig.device.channel())
      .devicePlatform("android")
      .effectSdkVersion("760.0.0.52")
      .host(EditorConfig.server().ifEmpty { EditorConfig.artistHost })
      .context(context.applicationContext)
      .effectDir(File(context.filesDir.absolutePath + "/artist/").absolutePath)
      .jsonConverter(com.ss.ugc.effectplatform.bridge.json.JsonConverter(GsonJsonConverter()))
      .networkClient(NetworkAdapter())
      .region(EditorConfig.device.region())
      .deviceType(Build.MODEL)
      .deviceId(EditorConfig.device.deviceId())
      .language("cn")
      .retryCount(1)
      .build()
    artistPlatform = com.ss.ugc.effectplatform.artistapi.ArtistApi(artistConfig)
  }

  /**
   * panelId is the category whose effects are listed; count is the page size.
   */
  fun fetchEffects(panelId: Int, count: Int, callback: FetchCallback) {
    // appId() must be numeric, since toInt() throws NumberFormatException otherwise; that
    // exception escapes before the request is sent or onStart runs.
    artistPlatform.fetchResourcesByCategory(EditorConfig.device.appId().toInt(),
      panelId, 0, count,
      listener = object : com.ss.ugc.effectplatform.callback.ResultCallback<GetResourcesInfoResponse> {
        override fun onFailure(response: GetResourcesInfoResponse?, exception: com.ss.ugc.effectplatform.model.EffectException) {
          // Posted, so onFailure runs on the main thread just as the success path does.
          mainHandler.post { callback.onFailure(exception.msg) }
        }

        // The list reaches the callback on the main thread, where the panel's LiveData are set.
        override fun onSuccess(response: GetResourcesInfoResponse) = mainHandler.post { deliver(response) }.let { }

        // Runs on the main thread through the post in onSuccess, where .let { } discards post's
        // Boolean so the override returns Unit.
        private fun deliver(response: GetResourcesInfoResponse) {
          val items = response.data?.effect_item_list
          // A null or empty list is reported through onFailure with an empty message, never as
          // onSuccess.
          if (items.isNullOrEmpty()) {
            callback.onFailure("")
          } else {
            val effects = arrayListOf<EditorItem>()
            // Null entries are dropped, so onSuccess may get fewer items than the response listed.
            items.forEach { item ->
              if (item != null) {
                effects.add(item.toEffect())
              }
            }
            callback.onSuccess(effects)
          }
        }
      })
    // onStart runs only after the request call has returned, not before it.
    callback.onStart()
  }

  /**
   * Unlike fetchEffects, results go straight to the callback on whatever thread the SDK calls the
   * listener from, and progress is not forwarded.
   */
  fun downloadEffect(effect: ArtistEffectModel, callback: DownloadCallback) {
    artistPlatform.downloadEffect(effect, object : com.ss.ugc.effectplatform.artistapi.listener.DownloadListener {
      override fun onProgress(effect: ArtistEffectModel, progress: Int, total: Long) {
      }

      override fun onFail(effect: ArtistEffectModel, e: com.ss.ugc.effectplatform.model.EffectException) {
        callback.onFail(e.msg)
      }

      override fun onSuccess(effect: ArtistEffectModel) {
        // A downloaded model is wrapped the same way as fetched ones, through toEffect.
        callback.onSuccess(effect.toEffect())
      }
    })
  }

  /** Whether the effect's files are already on disk. */
  fun isDownloaded(effect: ArtistEffectModel): Boolean = artistPlatform.isDownloaded(effect)

  /**
   * Both SDK clients call this for every HTTP request, and fetch returns only after EditorConfig's
   * GET or POST call has returned.
   */
  class NetworkAdapter : com.ss.ugc.effectplatform.network.http.INetworkClient {
    override fun fetch(netRequest: com.ss.ugc.effectplatform.network.http.NetRequest): com.ss.ugc.effectplatform.network.http.NetResponse {
      // A linked map keeps the request's header order; the two fixed headers set next overwrite
      // any request header with the same name.
      val headMap = linkedMapOf<String, String>()
      netRequest.headers?.forEach { header ->
        headMap[header.key] = header.value
      }
      headMap["Content-Encoding"] = "gzip"
      // A null content type is sent as an empty value.
      headMap["Content-Type"] = netRequest.contentType ?: ""

      netRequest.apply {
        // Gson turns params into a JSON string; null params or a Gson failure give an empty string
        // instead.
        val params = try {
          params?.let { Gson().toJson(it) } ?: ""
        } catch (e: Exception) {
          ""
        }
        // An empty or non-object string cannot be parsed and falls back to an empty JSONObject, so
        // null params end up as {}.
        val paramsJson = try {
          JSONObject(params)
        } catch (e: Exception) {
          JSONObject()
        }
        // The return inside apply leaves fetch itself. Only IOException is caught here; any other
        // exception from the calls reaches the SDK.
        return try {
          when (method) {
            com.ss.ugc.effectplatform.network.http.HttpMethod.GET -> {
              getRequest(this, paramsJson, headMap)
            }
            com.ss.ugc.effectplatform.network.http.HttpMethod.POST -> {
              postRequest(this, paramsJson, headMap)
            }
            else -> {
              // Methods other than GET and POST get a 400 response with an empty body.
              return com.ss.ugc.effectplatform.network.http.NetResponse(400, ByteArrayInputStream(ByteArray(0)), 0L, "netRequest method error")
            }
          }
        } catch (e: IOException) {
          // The exception's message travels with the 400 response.
          com.ss.ugc.effectplatform.network.http.NetResponse(400, ByteArrayInputStream(ByteArray(0)), 0L, e.message)
        }
      }
    }

    private fun postRequest(request: com.ss.ugc.effectplatform.network.http.NetRequest, paramsJson: JSONObject, headMap: Map<String, String>): com.ss.ugc.effectplatform.network.http.NetResponse {
      // Sends paramsJson and the merged headers through EditorConfig.doPostSync, then converts its
      // result with toNetResponse.
      return EditorConfig.doPostSync(request.url, paramsJson, true, headMap).toNetResponse()
    }

    private fun getRequest(request: com.ss.ugc.effectplatform.network.http.NetRequest, paramsJson: JSONObject, headMap: Map<String, String>): com.ss.ugc.effectplatform.network.http.NetResponse {
      // The GET call passes only the URL and the merged headers.
      return EditorConfig.doGetSync(request.url, false, headMap).toNetResponse()
    }
  }

  /**
   * Every EditorItem produced in this object is an ArtistEffectItem wrapping the model.
   */
  fun ArtistEffectModel.toEffect(): EditorItem {
    return ArtistEffectItem(this)
  }

  /**
   * onSuccess and onFailure arrive on the main thread, and onFailure gets the SDK message, or an
   * empty string when no items came back. onStart runs on the caller's thread right after the
   * request call returns.
   */
  interface FetchCallback {
    fun onSuccess(list: List<EditorItem>)
    fun onFailure(msg: String?)
    fun onStart()
  }

  /**
   * Called from the SDK listener without posting to the main thread; msg is the SDK exception's
   * message.
   */
  interface DownloadCallback {
    fun onSuccess(item: EditorItem)
    fun onFail(msg: String)
  }
}
