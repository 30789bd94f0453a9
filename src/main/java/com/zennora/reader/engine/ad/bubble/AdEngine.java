package com.zennora.reader.engine.ad.bubble;

/** The bubble ads' loading. */
public class AdEngine {

    /** A bubble ad load ended: code 0 when an ad came. */
    public static class BubbleAdLoadEvent {
        private final int code;

        public BubbleAdLoadEvent(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
