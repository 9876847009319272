/*
 * An OkHttp interceptor, built through its Builder, that sets a header on every request before
 * passing it on down the chain.
 */
package com.lanvitro.giroffo.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers every API request shares: the replies are read as JSON.
 */
public class CommonInterceptor implements Interceptor {

    /**
     * Instances come only from Builder.build.
     */
    private CommonInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any Accept value the call already set, rather than adding a second one.
        Request request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .build();
        return chain.proceed(request);
    }

    public static class Builder {
        public CommonInterceptor build() {
            return new CommonInterceptor();
        }
    }
}
