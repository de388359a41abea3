/*
 * Checks how UploaderAuthManager fetches and caches upload tokens for each scene through the
 * network function given to UploaderSdk. The fake network answers from a queue and counts its
 * calls, so the test can see how often a token is requested.
 */
package com.bytedance.heycan.uploader

import com.bytedance.heycan.uploader.api.UploadLogger
import com.bytedance.heycan.uploader.api.UploaderSdk
import com.bytedance.heycan.uploader.core.UploaderAuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UploaderAuthManagerTest {

    /**
     * Builds a token answer in the shape the manager reads; only the access key and the expiry
     * vary.
     */
    private fun token(key: String, expires: String) =
        """{"data":{"access_key_id":"$key","secret_access_key":"s","session_token":"t","space_name":"sp","expired_time":"$expires"}}"""

    @Test
    fun anExpiredTokenIsFetchedAgainAndAFreshOneIsKept() {
        val answers = ArrayDeque(listOf(token("old", "2001-01-01T00:00:00"), token("new", "2999-01-01T00:00:00")))
        var requests = 0
        UploaderSdk.init(RuntimeEnvironment.getApplication())
            .logger(object : UploadLogger {
                override fun info(tag: String, message: String) {}
                override fun warn(tag: String, message: String) {}
            })
            .network { _, body, _ -> requests++; assertEquals(7, body.getInt("scene")); answers.removeFirst() }
            .build()

        // The first token has already expired, so it is returned but the next call fetches again.
        // The second token expires far ahead, so the third call reuses it and only two requests
        // are made.
        assertEquals("old", UploaderAuthManager.fetchAuth(7)!!.accessKey)
        assertEquals("new", UploaderAuthManager.fetchAuth(7)!!.accessKey)
        assertEquals("new", UploaderAuthManager.fetchAuth(7)!!.accessKey)
        assertEquals(2, requests)
    }

    @Test
    fun anAnswerWithoutATokenGivesNone() {
        UploaderSdk.init(RuntimeEnvironment.getApplication())
            .logger(object : UploadLogger {
                override fun info(tag: String, message: String) {}
                override fun warn(tag: String, message: String) {}
            })
            .network { _, _, _ -> """{"status_code":1,"message":"not logged in"}""" }
            .build()
        // An answer without a data object gives null rather than a token.
        assertNull(UploaderAuthManager.fetchAuth(8))
    }
}
