/*
 * Turns a BridgeRequest into one string. describe re-parses the url, then appends baseUrl, path,
 * method, the common-params flag, sorted headers and sorted params in a fixed order. Because of
 * that order, key order inside the header or params JSON does not change the text. parseParams and
 * parseHeaders repeat the parsing used by FetchRequestService.
 */
package com.bytedance.bytewebview.jsb;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计算请求的特征，用来比对两次请求是否一样
 */


 class RequestDescriber {

    /** 按照 baseUrl，path, method, header, params需求对比 */
    public String describe(BridgeRequest request) {

        // The url is parsed again rather than read from the request's baseUrl and path. For a url
        // not starting with http both come out null, and baseUrl is then written as the text null.
        String url = request.getUrl();

        UrlParser urlParser = new UrlParser(url);
        urlParser.parse();

        String baseUrl = urlParser.baseUrl;
        String path = urlParser.path;
        StringBuilder descriptionBuilder = new StringBuilder();
        descriptionBuilder.append("{");

        // baseUrl
        descriptionBuilder.append("baseUrl:");
        descriptionBuilder.append(baseUrl);

        // path;
        if (!TextUtils.isEmpty(path)) {
            descriptionBuilder.append(",");
            descriptionBuilder.append("path:");
            descriptionBuilder.append(path);
        }

        // method
        String method = request.method;
        // A null method is written as get, and it also selects params rather than data below.
        if (method == null) {
            method = "get";
        }
        descriptionBuilder.append(",");
        descriptionBuilder.append("method:");
        descriptionBuilder.append(method.toLowerCase());

        // needAddCommonParams
        descriptionBuilder.append(",");
        descriptionBuilder.append("needAddCommonParams:");
        descriptionBuilder.append((request.needCommonParams));

        // With prefetch set, the current time is added, so such a request's text changes from one
        // millisecond to the next.
        if (request.isPrefetch()) {
            descriptionBuilder.append(",");
            descriptionBuilder.append("mRandom:");
            descriptionBuilder.append(System.currentTimeMillis());
        }

        // header
        List<com.bytedance.retrofit2.b.b_2> headers = parseHeaders(request.header);
        if (headers != null && headers.size() > 0) {
            // Headers are ordered by their a field, ignoring case.
            Collections.sort(headers, headerComparator);
            descriptionBuilder.append(",");
            descriptionBuilder.append("header:");
            descriptionBuilder.append("{");
            boolean needDeleteLastComma = false;
            for (com.bytedance.retrofit2.b.b_2 header : headers) {
                descriptionBuilder.append(header.a);
                descriptionBuilder.append(":");
                descriptionBuilder.append(header.b);
                descriptionBuilder.append(",");
                needDeleteLastComma = true;
            }
            // The loop runs at least once here, so this always drops the trailing comma after the
            // last pair.
            if (needDeleteLastComma) {
                descriptionBuilder.deleteCharAt(descriptionBuilder.length() - 1);
            }
            descriptionBuilder.append("}");
        }

        // params
        Map<String, String> paramMap = parseParams(request.params, request.data, isGet(method));
        if (paramMap != null && paramMap.size() > 0) {

            // TreeMap orders params by key case-sensitively, unlike the header sort.
            SortedMap<String, String> sortedMap = new TreeMap<>();
            sortedMap.putAll(paramMap); //有序化

            descriptionBuilder.append(",");
            descriptionBuilder.append("params:");
            descriptionBuilder.append("{");
            boolean needDeleteLastComma = false;
            for (Map.Entry<String, String> param : sortedMap.entrySet()) {
                descriptionBuilder.append(param.getKey());
                descriptionBuilder.append(":");
                descriptionBuilder.append(param.getValue());
                descriptionBuilder.append(",");
                needDeleteLastComma = true;
            }
            if (needDeleteLastComma) {
                descriptionBuilder.deleteCharAt(descriptionBuilder.length() - 1);
            }
            descriptionBuilder.append("}");

        }

        descriptionBuilder.append("}");

        return descriptionBuilder.toString();
    }


    private boolean isGet(String method) {
        return "get".equalsIgnoreCase(method);
    }


    /**
     * Follows the same rule as FetchRequestService: a string that fails to parse leaves the map
     * empty, and values come from optString.
     */
    private Map<String, String> parseParams(String params, String data, boolean isGet) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(isGet ? params : data);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = json.optString(key);
                map.put(key, value);
            }
        } catch (Exception e) {
        }
        return map;
    }


    /**
     * Compares only the a field. Two headers whose a differs only in case sort as equal, and the
     * stable Collections.sort keeps them in list order.
     */
    Comparator<com.bytedance.retrofit2.b.b_2> headerComparator =
            new Comparator<com.bytedance.retrofit2.b.b_2>() {
                public int compare(com.bytedance.retrofit2.b.b_2 header1, com.bytedance.retrofit2.b.b_2 header2) {
                    return header1.a.compareToIgnoreCase(header2.a);
                }

            };



    /**
     * A null, empty or unparsable header gives an empty list.
     */
    private List<com.bytedance.retrofit2.b.b_2> parseHeaders(String header) {
        List<com.bytedance.retrofit2.b.b_2> result = new ArrayList<>();

        if (TextUtils.isEmpty(header)) {
            return result;
        }

        JSONObject headerJson = null;
        try {
            headerJson = new JSONObject(header);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (headerJson == null) {
            return result;
        }
        Iterator it = headerJson.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = headerJson.optString(key);
            result.add(new com.bytedance.retrofit2.b.b_2(key, value));
        }
        return result;
    }

}
