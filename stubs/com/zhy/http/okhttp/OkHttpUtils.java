// Replacement of okhttputils (com.zhy.http.okhttp) written for this app: GET requests handed on to OkHttp, with an optional base-URL override.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient client = new OkHttpClient();
    private static HttpUrl baseUrl;

    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    /**
     * When set, every request keeps its path and query but goes to this URL's scheme, host and port.
     * Null turns it off.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url == null ? null : HttpUrl.get(url);
    }

    /**
     * The given URL as it is to be requested (see setBaseUrl).
     */
    public static HttpUrl rewrite(HttpUrl url) {
        if (baseUrl == null) {
            return url;
        }
        return url.newBuilder()
                .scheme(baseUrl.scheme())
                .host(baseUrl.host())
                .port(baseUrl.port())
                .build();
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }
}
