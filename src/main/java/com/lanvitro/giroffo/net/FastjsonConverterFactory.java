/*
 * Retrofit converter factory that builds fastjson-backed converters for request and response
 * bodies. It fixes one SerializeConfig at creation and shares it with every request converter it
 * makes. That config is fastjson's global instance unless the caller passes one. Each response
 * converter is built for the target type and given the host of the Retrofit base URL.
 */
package com.lanvitro.giroffo.net;

import com.alibaba.fastjson.serializer.SerializeConfig;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class FastjsonConverterFactory extends Converter.Factory {
    private final SerializeConfig serializeConfig;

    public static FastjsonConverterFactory create() {
        return create(SerializeConfig.getGlobalInstance());
    }

    public static FastjsonConverterFactory create(SerializeConfig serializeConfig) {
        return new FastjsonConverterFactory(serializeConfig);
    }

    private FastjsonConverterFactory(SerializeConfig serializeConfig) {
        // Fails at creation, so no converter is ever built with a null config.
        if (serializeConfig == null) {
            throw new NullPointerException("mapper == null");
        }
        this.serializeConfig = serializeConfig;
    }

    /**
     * Ignores the type and the annotations and never returns null, so Retrofit, which uses the
     * first factory that offers a converter, sends every body through this one unless an earlier
     * factory claims it.
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new FastjsonRequestBodyConverter<>(serializeConfig);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // Makes a new converter on each call. getHost keeps only the host name and drops the
        // scheme, port and path.
        FastjsonResponseBodyConverter<?> converter = new FastjsonResponseBodyConverter<>(type);
        converter.setUrl(retrofit.baseUrl().uri().getHost());
        return converter;
    }
}
