package com.zennora.reader.wkvideo;

/**
 * Where a player view reports the source it is about to open. Only one video plays at a time:
 * the player opens the last reported source once its surface is ready.
 */
public class VideoReporter {

    private static PageDrawer source;

    public static void report(PageDrawer source) {
        VideoReporter.source = source;
    }

    static PageDrawer getSource() {
        return source;
    }
}
