// Stand-in for TTNet's retrofit service factory: a(baseUrl, service) gives an implementation of a
// service interface that reads each method's annotations (@GET/@HEAD/@POST with their path, @Headers,
// @Url, @QueryMap, @FieldMap, @Body, @PartMap, @HeaderList, @AddCommonParam, @ExtraInfo) into a call; a(interceptor)
// adds an interceptor that every call runs.
package com.bytedance.ttnet.h;

import com.bytedance.retrofit2.b.b_2;
import com.bytedance.retrofit2.c.a_2;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.d.e;
import com.bytedance.retrofit2.d.h;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HEAD;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.Headers;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;

import java.io.ByteArrayOutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class d_2 {
    private static final List<a_2> interceptors = new CopyOnWriteArrayList<>();
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static void a(a_2 interceptor) {
        interceptors.add(interceptor);
    }

    @SuppressWarnings("unchecked")
    public static <S> S a(String baseUrl, Class<S> service) {
        if (baseUrl == null) {
            return null;
        }
        return (S) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(d_2.class, args);
                    }
                    return build(baseUrl, method, args == null ? new Object[0] : args);
                });
    }

    private static ServiceCall<?> build(String baseUrl, Method method, Object[] args) throws Exception {
        // A method with neither @POST nor @HEAD goes out as GET, and one with neither @POST nor
        // @GET gets an empty path; Retrofit instead rejects a service method that has no HTTP
        // method annotation.
        String httpMethod = method.isAnnotationPresent(POST.class) ? "POST"
                : method.isAnnotationPresent(HEAD.class) ? "HEAD" : "GET";
        String path = method.isAnnotationPresent(POST.class) ? method.getAnnotation(POST.class).value()
                : method.isAnnotationPresent(GET.class) ? method.getAnnotation(GET.class).value() : "";
        boolean addCommonParams = false;
        StringBuilder query = new StringBuilder();
        List<b_2> headers = new ArrayList<>();
        if (method.isAnnotationPresent(Headers.class)) {
            for (String line : method.getAnnotation(Headers.class).value()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.add(new b_2(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
                }
            }
        }
        h body = null;
        Object extra = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            for (Annotation annotation : annotations[i]) {
                Object arg = args[i];
                if (annotation instanceof Url) {
                    path = (String) arg;
                } else if (annotation instanceof AddCommonParam) {
                    addCommonParams = Boolean.TRUE.equals(arg);
                } else if (annotation instanceof QueryMap && arg != null) {
                    appendForm(query, (Map<String, ?>) arg);
                } else if (annotation instanceof FieldMap && arg != null) {
                    StringBuilder form = new StringBuilder();
                    appendForm(form, (Map<String, ?>) arg);
                    body = new e("application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
                } else if (annotation instanceof Body && arg != null) {
                    body = arg instanceof h ? (h) arg
                            : new e("application/json; charset=utf-8", arg.toString().getBytes(StandardCharsets.UTF_8));
                } else if (annotation instanceof PartMap && arg != null) {
                    body = multipart((Map<String, h>) arg);
                } else if (annotation instanceof HeaderList && arg != null) {
                    headers.addAll((List<b_2>) arg);
                } else if (annotation instanceof ExtraInfo) {
                    extra = arg;
                }
            }
        }
        String url = path.startsWith("http://") || path.startsWith("https://") ? path
                : baseUrl.endsWith("/") && path.startsWith("/") ? baseUrl + path.substring(1)
                : baseUrl + (path.startsWith("/") || path.isEmpty() || baseUrl.endsWith("/") ? "" : "/") + path;
        if (query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        Type returned = method.getGenericReturnType();
        Class<?> bodyType = String.class;
        if (returned instanceof ParameterizedType) {
            Type t = ((ParameterizedType) returned).getActualTypeArguments()[0];
            if (t instanceof Class) {
                bodyType = (Class<?>) t;
            }
        }
        return new ServiceCall<>(client, new Request(httpMethod, url, headers, body, extra), addCommonParams,
                bodyType, interceptors);
    }

    private static void appendForm(StringBuilder out, Map<String, ?> values) throws Exception {
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (out.length() > 0) {
                out.append('&');
            }
            String key = entry.getKey();
            String value = String.valueOf(entry.getValue());
            out.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
    }

    private static h multipart(Map<String, h> parts) throws Exception {
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, h> part : parts.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                    + "\"\r\nContent-Type: " + part.getValue().mimeType() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(part.getValue().bytes());
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return new e("multipart/form-data; boundary=" + boundary, out.toByteArray());
    }
}
