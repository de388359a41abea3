/*
 * Turns a downloader header request into a HEAD call. The URL is split by UrlUtils.parseUrl,
 * headers are copied into the retrofit header type, and an IDownloadApi built for the base URL
 * sends the request. The response and call are wrapped in HeadResponseInfo. An empty or unparsed
 * URL, a missing api, or a failed k.a check returns null.
 */
package com.lm.components.downloader

import android.text.TextUtils
import com.bytedance.common.utility.k
import com.bytedance.frameworks.baselib.network.http.util.UrlUtils
import com.bytedance.ttnet.TTNetInit
import com.ss.android.socialbase.downloader.f.g
import com.ss.android.socialbase.downloader.f.h
import com.ss.android.socialbase.downloader.model.HttpHeader

internal class HeadInfoFetcher : h {
			override fun a(
				url: String?,
				headerList: MutableList<HttpHeader>?
			): g? {
				if(TextUtils.isEmpty(url))
					return null
				var map: MutableMap<String, String> = LinkedHashMap()
				when (val pair = UrlUtils.parseUrl(url, map)) {
					null -> return null
					else -> {
						val headerNew: MutableList<com.bytedance.retrofit2.b.b_2> = ArrayList()
						if(headerList != null) {
							for (header in headerList) {
								headerNew.add(com.bytedance.retrofit2.b.b_2(header.a, header.b))
							}
						}
						val baseUrl = pair.first
						val relativePath = pair.second as String//获取出去query外的url
						val api = com.bytedance.ttnet.h.d_2.a(baseUrl, IDownloadApi::class.java)
						when (api) {
							null -> return null
							else -> {
								// Unlike the stream fetcher, no maxLength is sent, and the query
								// map is passed as a new LinkedHashMap copy of map.
								val call = api.head(
									commonParams = true,
									url = relativePath,
									queryMap = LinkedHashMap<String, String>(map),
									headerList = headerNew
									, extraInfo = com.bytedance.ttnet.d.d_2()
								)

								var ttNetDepend = TTNetInit.getTTNetDepend()
								// The check runs after the call is built; on failure null is
								// returned and the call is not wrapped.
								if(!k.a(ttNetDepend.a()))
									return null
								// With no call object, HeadResponseInfo is still returned, holding
								// a null response.
								val response = if (call != null) {
									call.a()
								} else {
									null
								}
								return HeadResponseInfo(response, call)
							}
						}
					}
				}
			}


}
