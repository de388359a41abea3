/*
 * Wraps a HEAD response and its call: header lookup by name, an int from response.a(), and b()
 * forwarded to the call. Unlike DownloadStreamResponse, it offers no stream access.
 */
package com.lm.components.downloader

import com.bytedance.retrofit2.u
import com.ss.android.socialbase.downloader.f.g

internal class HeadResponseInfo(private val response: u<com.bytedance.retrofit2.d.g>?, private val call: com.bytedance.retrofit2.b_2<*>?) :
			g {
			/**
			 * A null name, a null response, a null header list or no match all give an empty
			 * string.
			 */
			override fun a(name: String?): String {
				if (name == null) {
					return ""
				}
				if (response != null) {
					val headerList = response!!.b()
					if (headerList != null) {
						for (header in headerList) {
                            val headerName = header.a
							// Names are compared case-insensitively, and the first match wins.
							if (name.equals(headerName, ignoreCase = true)) {
								return header.b
							}
						}
					}
				}
				return ""
			}

			/**
			 * Returns 0 when no response was obtained.
			 */
			override fun a(): Int {
			    return if(response!=null)response!!.a() else 0
			}

			override fun b() {
				call?.b()
			}
		}
