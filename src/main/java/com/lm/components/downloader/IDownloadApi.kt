package com.lm.components.downloader

import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.ExtraInfo
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.HEAD
import com.bytedance.retrofit2.http.HeaderList
import com.bytedance.retrofit2.http.MaxLength
import com.bytedance.retrofit2.http.QueryMap
import com.bytedance.retrofit2.http.Streaming
import com.bytedance.retrofit2.http.Url

interface IDownloadApi {
    /**
     * 下载文件
     * @param maxLength 最大长度
     * @param commonParams  是否追加通用默认参数
     * @param url 下载地址
     * @param queryMap 参数
     * @param headerList 请求头
     * @param extraInfo 额外信息
     */
    @Streaming
    @GET
    fun download(@AddCommonParam commonParams: Boolean
                 , @MaxLength maxLength: Int
                 , @Url url: String
                 , @QueryMap(a = true) queryMap: Map<String, String>
                 , @HeaderList headerList: List<com.bytedance.retrofit2.b.b_2>
                 , @ExtraInfo extraInfo: Any?): com.bytedance.retrofit2.b_2<com.bytedance.retrofit2.d.g>

    /**
     * 尝试获取文件信息
     * @param commonParams 是否追加通用默认参数
     * @param url 请求地址
     * @param queryMap 参数
     * @param headerList 请求头
     * @param extraInfo 额外信息
     */
    @Streaming
    @HEAD
    fun head(@AddCommonParam commonParams: Boolean
             , @Url url: String
             , @QueryMap(a = true) queryMap: Map<String, String>
             , @HeaderList headerList: List<com.bytedance.retrofit2.b.b_2>
             , @ExtraInfo extraInfo: Any?): com.bytedance.retrofit2.b_2<com.bytedance.retrofit2.d.g>
}
