/*
 * An OkHttp interceptor that writes one log line for each finished call.
 */
package com.lanvitro.max.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method and URL with the reply's status code.
 */
public class HttpLoggerInterceptor implements Interceptor {
    private static final String TAG = "HttpLogger";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Logged after proceed, so a call that throws writes nothing here, and the exception goes
        // on to the caller.
        Log.i(TAG, request.method() + " " + request.url() + " -> " + response.code());
        return response;
    }
}
