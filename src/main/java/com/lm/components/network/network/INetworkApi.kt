/*
 * Declares the Retrofit-style service that SyncNetworkClientImpl obtains per host from d_2.a. Each
 * method takes its path at call time through @Url, so one interface covers every endpoint on that
 * host. Every method also takes caller-supplied @AddCommonParam and @MaxLength values, and header
 * lists, where present, are nullable. Text-response methods return b_2<String>, while the
 * @Streaming downloads and postDataStream return b_2<g>.
 */
package com.lm.components.network.network

import com.bytedance.retrofit2.d.g
import com.bytedance.retrofit2.d.h
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.ExtraInfo
import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.HeaderList
import com.bytedance.retrofit2.http.MaxLength
import com.bytedance.retrofit2.http.Multipart
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.PartMap
import com.bytedance.retrofit2.http.QueryMap
import com.bytedance.retrofit2.http.Streaming
import com.bytedance.retrofit2.http.Url
import com.google.gson.JsonObject

interface INetworkApi {

    @GET
    fun doGet(@AddCommonParam addCommonParam: Boolean,
              @MaxLength maxLength: Int,
              @Url url: String,
              @QueryMap(a = true)queryParams: Map<String, String>,
              @HeaderList headers: List<com.bytedance.retrofit2.b.b_2>?,
              @ExtraInfo extra: Any): com.bytedance.retrofit2.b_2<String>

    /**
     * Form POST used by executePostForm: forms are url-encoded into the body, queryParams stay in
     * the query string, and form values may be null.
     */
    @FormUrlEncoded
    @POST
    fun doPost(@AddCommonParam addCommonParam: Boolean,
               @MaxLength maxLength: Int,
               @Url url: String,
               @QueryMap queryParams: Map<String, String>,
               @FieldMap(a = true)forms: Map<String, String?>,
               @HeaderList headers: List<com.bytedance.retrofit2.b.b_2>?,
               @ExtraInfo extra: Any): com.bytedance.retrofit2.b_2<String>

    @GET
    @Streaming
    fun downloadFile(@AddCommonParam addCommonParam: Boolean,
                     @MaxLength maxLength: Int,
                     @Url url: String,
                     @HeaderList headers: List<com.bytedance.retrofit2.b.b_2>?,
                     @QueryMap(a = true)queryParams: Map<String, String>): com.bytedance.retrofit2.b_2<g>

    @GET
    @Streaming
    fun downloadFile(@AddCommonParam addCommonParam: Boolean,
                     @MaxLength maxLength: Int,
                     @Url url: String,
                     @QueryMap(a = true)queryParams: Map<String, String>): com.bytedance.retrofit2.b_2<g>

    @GET
    @Streaming
    fun downloadFile(@AddCommonParam addCommonParam: Boolean,
                     @MaxLength maxLength: Int,
                     @Url url: String,
                     @QueryMap(a = true)queryParams: Map<String, String>,
                     @HeaderList headers: List<com.bytedance.retrofit2.b.b_2>?,
                     @ExtraInfo extra: Any): com.bytedance.retrofit2.b_2<g>

    /**
     * Used by executePostBodyWithHeaders, which passes as body the e built from the caller's bytes
     * and any Content-Type header.
     */
    @POST
    fun postBody(@AddCommonParam addCommonParam: Boolean,
                 @MaxLength maxLength: Int,
                 @Url url: String,
                 @QueryMap(a = true)queryParams: Map<String, String>,
                 @Body body: h,
                 @HeaderList headers: List<com.bytedance.retrofit2.b.b_2>?,
                 @ExtraInfo extra: Any): com.bytedance.retrofit2.b_2<String>

    /**
     * Unlike the other POSTs, takes no query map or extra, returns the b_2<g> form, and takes
     * addCommonParam last.
     */
    @POST
    fun postDataStream(@MaxLength maxLength: Int,
                       @Url url: String,
                       @Body strem: h,
                       @HeaderList headers: List<com.bytedance.retrofit2.b.b_2>?,
                       @AddCommonParam addCommonParam: Boolean): com.bytedance.retrofit2.b_2<g>

    /**
     * Used by executePost with a Gson copy of the caller's JSONObject as body.
     */
    @POST
    fun postJson(@AddCommonParam addCommonParam: Boolean,
                 @MaxLength maxLength: Int,
                 @Url url: String,
                 @QueryMap queryParams: Map<String, String>,
                 @Body body: JsonObject,
                 @HeaderList headers: List<com.bytedance.retrofit2.b.b_2>?,
                 @ExtraInfo extra: Any): com.bytedance.retrofit2.b_2<String>

    /**
     * Each map entry becomes one multipart part named by its key.
     */
    @Multipart
    @POST
    fun postMultiPart(@AddCommonParam addCommonParam: Boolean,
                             @MaxLength maxLength: Int,
                             @Url url: String,
                             @QueryMap(a = true)queryParams: Map<String, String>,
                             @PartMap parts: Map<String, h>,
                             @HeaderList headers: List<com.bytedance.retrofit2.b.b_2>?,
                             @ExtraInfo extra: Any): com.bytedance.retrofit2.b_2<String>
}
