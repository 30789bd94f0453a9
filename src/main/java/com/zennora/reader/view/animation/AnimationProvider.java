package com.zennora.reader.view.animation;

/**
 * Page-turn animations of the reading view; {@link Direction} is the way a turn goes.
 */
public class AnimationProvider {

    /** NEXT turns to the following page, PREVIOUS to the one before; NONE is no turn. */
    public enum Direction {
        NONE, NEXT, PREVIOUS
    }
}
