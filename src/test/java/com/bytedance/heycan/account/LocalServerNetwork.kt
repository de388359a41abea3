package com.bytedance.heycan.account

import com.bytedance.heycan.account.dependency.NetworkClient
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** The account area's network, posting to the local server at [baseUrl] as the app's client does. */
fun localServerNetwork(baseUrl: String) = object : NetworkClient {
    override fun post(url: String, body: JSONObject, headers: HashMap<String, String>?): String? {
        val connection = URL(baseUrl + url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
