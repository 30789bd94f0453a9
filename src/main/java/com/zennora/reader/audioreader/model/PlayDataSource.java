/*
 * Describes one playback request: the audio source, the start position, whether to loop and
 * optional request headers. Instances come only from create or createWithOptions, which go through
 * the builder to the private constructor, and no setters exist afterwards. getSourceUrl protects
 * callers from a missing source or a blank URL by turning both into an empty string.
 */
package com.zennora.reader.audioreader.model;

import com.zennora.reader.audio.player.AudioUtils;

import java.util.Map;

public class PlayDataSource {
    /**
     * 是否循环播放
     */
    private boolean looping;
    private long position;
    private AudioSource source;
    /**
     * 请求头
     */
    private Map<String, String> headers;

    /**
     * Covers the common case with no looping and null headers, so getHeaders returns null for
     * instances made this way.
     */
    public static PlayDataSource create(AudioSource source, long position) {
        return createWithOptions(source, false, null, position);
    }

    public static PlayDataSource createWithOptions(AudioSource source, boolean loop, Map<String, String> headers, long position) {
        return new PlayDataSourceBuilder()
                .setSource(source)
                .setLooping(loop)
                .setHeaders(headers)
                .setPosition(position)
                .build();
    }

    public String getSourceUrl() {
        // Returns an empty string when no source is set or AudioUtils.isBlank reports its URL
        // blank, so callers only need to check for empty.
        if (source == null || AudioUtils.isBlank(source.getUrl())) {
            return "";
        }
        return source.getUrl();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public long getPosition() {
        return position;
    }

    public boolean isLooping() {
        return looping;
    }


    private PlayDataSource(PlayDataSourceBuilder builder) {
        this.looping = builder.looping;
        this.source = builder.source;
        this.headers = builder.headers;
        this.position = builder.position;
    }

    @Override
    public String toString() {
        // The labels here differ from the field names, with mAudioMode printing the source object,
        // and the position is not included.
        return "PlayDataSource{" +
                "mLooping=" + looping +
                ", mAudioMode='" + source + '\'' +
                ", mHeadMap=" + headers +
                '}';
    }

    public static class PlayDataSourceBuilder {
        private boolean looping;
        private long position;
        private AudioSource source;
        private Map<String, String> headers;

        public PlayDataSource build() {
            return new PlayDataSource(this);
        }

        public PlayDataSourceBuilder setSource(AudioSource source) {
            this.source = source;
            return this;
        }

        public PlayDataSourceBuilder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public PlayDataSourceBuilder setLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        public PlayDataSourceBuilder setPosition(long position) {
            this.position = position;
            return this;
        }
    }
}
