/*
 * Wraps one GsonConverterFactory and hands both response and request conversion to it, so both
 * directions share the same Gson settings.
 */
package com.zennora.reader.params;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Converter of the app's server requests: request bodies are written as JSON and JSON answers
 * are read into the response beans, with Gson.
 */
public class JsonConverterFactory extends Converter.Factory {
    private final GsonConverterFactory gson;

    /**
     * The constructor is private, so instances come from create(). The Gson is wrapped once here
     * and reused for every converter Retrofit asks for.
     */
    private JsonConverterFactory(Gson gson) {
        this.gson = GsonConverterFactory.create(gson);
    }

    public static JsonConverterFactory create() {
        // This is a default Gson, with no custom adapters or naming policy.
        return new JsonConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Delegates unchanged: the Gson factory reads the body's JSON into the requested type.
        return gson.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return gson.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
