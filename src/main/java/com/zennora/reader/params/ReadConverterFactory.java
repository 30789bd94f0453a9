package com.zennora.reader.params;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Converter of the reading requests (book content), whose client asks for zipped answers
 * (X-RES-ZIP: 1): an answer body that is gzip data is unzipped before its JSON is read with Gson;
 * a plain JSON body is read as it is. Request bodies are written as JSON.
 */
public class ReadConverterFactory extends Converter.Factory {
    private final Gson gson;

    private ReadConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static ReadConverterFactory create() {
        return new ReadConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                try {
                    InputStream in = new BufferedInputStream(body.byteStream());
                    in.mark(2);
                    int b0 = in.read();
                    int b1 = in.read();
                    in.reset();
                    if (b0 == 0x1f && b1 == 0x8b) {
                        in = new GZIPInputStream(in);
                    }
                    return adapter.read(gson.newJsonReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
                } finally {
                    body.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return GsonConverterFactory.create(gson).requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
