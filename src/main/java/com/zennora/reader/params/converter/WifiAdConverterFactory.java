package com.zennora.reader.params.converter;

/**
 * Converter of the media ad SDK's requests: JSON in both directions, with Gson, as
 * ResponseConverterFactory converts the ad servers' requests.
 */
public class WifiAdConverterFactory extends ResponseConverterFactory {

    public static WifiAdConverterFactory create() {
        return new WifiAdConverterFactory();
    }
}
