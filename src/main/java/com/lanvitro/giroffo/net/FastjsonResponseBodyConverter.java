/*
 * A Retrofit converter that parses each reply body with fastjson into the type the call declares.
 */
package com.lanvitro.giroffo.net;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Reads the whole reply text and parses it into the call's declared type.
 */
final class FastjsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Type type;
    // Host of the base URL, set by the factory.
    private String url;

    FastjsonResponseBodyConverter(Type type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            // string() reads the whole body into memory. type is the call's full generic type, so
            // generic and nested bean types parse as declared.
            return JSON.parseObject(value.string(), type);
        } finally {
            // The body is closed even when parsing throws, which releases the connection.
            value.close();
        }
    }
}
