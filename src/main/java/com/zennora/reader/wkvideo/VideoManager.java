package com.zennora.reader.wkvideo;

import java.lang.ref.WeakReference;

/**
 * Keeps the player view that plays now (or was last set up to): the one that Jzvd.backPress,
 * pauseAll, resumeAll and releaseAllVideos act on. Held weakly so a closed page is not kept.
 */
public class VideoManager {

    private static WeakReference<Jzvd> currentPlayer;

    public static void setCurrentPlayer(Jzvd player) {
        currentPlayer = player == null ? null : new WeakReference<>(player);
    }

    public static Jzvd getCurrentPlayer() {
        return currentPlayer == null ? null : currentPlayer.get();
    }
}
