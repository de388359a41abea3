/*
 * Retrofit-style service interface that NetworkUtils uses for GET and POST. The full URL, query
 * map and header list are supplied on each call.
 */
package com.bytedance.bdturing.ttnet;

import com.bytedance.retrofit2.b.b_2;
import com.bytedance.retrofit2.d.g;
import com.bytedance.retrofit2.d.h;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Streaming;
import com.bytedance.retrofit2.http.Url;

import java.util.List;
import java.util.Map;

public interface INetworkApi {
    @GET
    com.bytedance.retrofit2.b_2<g> doGet(@AddCommonParam boolean addCommonParam, @Url String url, @QueryMap Map<String, String> queryMap, @HeaderList List<b_2> headers);

    @POST
    @Streaming
    com.bytedance.retrofit2.b_2<g> doPost(@Url String url, @QueryMap Map<String, String> queryMap, @Body h body, @HeaderList List<b_2> headers);
}
