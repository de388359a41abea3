/*
 * Declares the two HTTP calls that FetchRequestService can make. Each takes the path as a per-call
 * url, the common-params flag, the header list, a string map and an extra object.
 */
package com.bytedance.bytewebview.jsb;

import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;

import java.util.List;
import java.util.Map;

/**
 * Bridge Data Request Interface
 */

public interface IBridgeDataNetApi {

    /**
     * The map is sent as query parameters.
     */
    @GET
    com.bytedance.retrofit2.b_2<String> fetchGet(
            @Url String imsUrl,
            @AddCommonParam boolean needCommonParams,
            @HeaderList List<com.bytedance.retrofit2.b.b_2> extraParam,
            @QueryMap Map<String, String> queries,
            @ExtraInfo Object pExtra);

    /**
     * The request is form-url-encoded, so the map becomes the body fields. pExtra receives the
     * timeout object or null.
     */
    @POST
    @FormUrlEncoded
    com.bytedance.retrofit2.b_2<String> fetchPost(
            @Url String imsUrl,
            @AddCommonParam boolean needCommonParams,
            @HeaderList List<com.bytedance.retrofit2.b.b_2> extraParam,
            @FieldMap Map<String, String> fields,
            @ExtraInfo Object pExtra);

}
