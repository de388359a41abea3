/*
 * Turns a downloader stream request into a streaming GET. The URL is split by UrlUtils.parseUrl,
 * headers are copied into the retrofit header type, and an IDownloadApi is built for the base URL.
 * The result wraps the response and call in DownloadStreamResponse. An empty or unparsed URL, a
 * missing api, or a failed k.a check returns null.
 */
package com.lm.components.downloader

import android.text.TextUtils
import com.bytedance.common.utility.k
import com.bytedance.frameworks.baselib.network.http.util.UrlUtils
import com.bytedance.ttnet.TTNetInit
import com.ss.android.socialbase.downloader.f.i
import com.ss.android.socialbase.downloader.f.j
import com.ss.android.socialbase.downloader.model.HttpHeader

internal class DownloadStreamFetcher : j {
			override fun a(
				maxLength: Int,
				url: String?,
				headerList: MutableList<HttpHeader>?
			): i? {
				if(TextUtils.isEmpty(url))
					return null
				// map goes into parseUrl and is then sent as the query map; LinkedHashMap keeps
				// its entries in insertion order.
				var map: MutableMap<String, String> = LinkedHashMap()
				when (val pair = UrlUtils.parseUrl(url, map)) {
					null -> return null
					else -> {
						val headerNew: MutableList<com.bytedance.retrofit2.b.b_2> = ArrayList()
						if(headerList != null) {
							for (header in headerList) {
								// header.a and header.b are copied in the same positions, and a
								// null headerList gives an empty header list.
								headerNew.add(com.bytedance.retrofit2.b.b_2(header.a, header.b))
							}
						}
						val baseUrl = pair.first
						val relativePath = pair.second as String//获取出去query外的url
						val api = com.bytedance.ttnet.h.d_2.a(baseUrl, IDownloadApi::class.java)
						when (api) {
							null -> return null
							else -> {
								val call = api.download(
									commonParams = true,
									maxLength = maxLength,
									url = relativePath,
									queryMap = map,
									headerList = headerNew
									, extraInfo = com.bytedance.ttnet.d.d_2()
								)
								var ttNetDepend = TTNetInit.getTTNetDepend()
								// This check runs after the call is built but before call.a() is
								// read; when it fails, null is returned and no wrapper is made.
								if(!k.a(ttNetDepend.a()))
									return null
								// With no call object the wrapper is still created, holding a null
								// response.
								val response = if (call != null) {
									call.a()
								} else {
									null
								}
								return DownloadStreamResponse(response, call)
							}
						}
					}
				}
			}


}
