/*
 * A Retrofit converter factory built on a plain Gson instance that answers every response type
 * with a GsonResponseBodyConverter for that type; the private constructor leaves create as the
 * only way to build it.
 */
package com.calnenia.lcelectric.tools;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Parses responses through GsonResponseBodyConverter, which turns a status other than 1 into
 * MyException or TokenException.
 */
public class ResponseConverterFactory extends Converter.Factory {

    private final Gson gson;

    public static ResponseConverterFactory create() {
        return new ResponseConverterFactory(new Gson());
    }

    private ResponseConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new GsonResponseBodyConverter<Object>(gson, type);
    }
}
