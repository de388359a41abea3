/*
 * Describes a fetch request: the URL is empty by default, the method and JSON params are optional,
 * and the header and query maps start empty but stay mutable.
 */
package com.lm.components.lynx.bridge

import org.json.JSONObject

data class FetchRequest(val url: String = "",
                        val method: String? = null,
                        val param: JSONObject? = null,
                        val header: MutableMap<String,String> = mutableMapOf(),
                        val queryMap : MutableMap<String, String> = mutableMapOf())
