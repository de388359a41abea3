/*
 * Declares one HEAD request to a caller-given URL, with a flag that controls whether common
 * parameters are added.
 */
package com.bytedance.heycan.delegate

import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.HEAD
import com.bytedance.retrofit2.http.Url

interface INetworkApi {

    @HEAD
    fun head(@Url url: String, @AddCommonParam addCommonParam: Boolean): com.bytedance.retrofit2.b_2<Void>
}
