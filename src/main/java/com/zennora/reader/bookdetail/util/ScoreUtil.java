package com.zennora.reader.bookdetail.util;

/**
 * Turns a book's score text (out of 10, e.g. "8.6") into stars out of 5.
 */
public class ScoreUtil {
    public static float getStar(String score) {
        try {
            return Math.max(0f, Math.min(5f, Float.parseFloat(score) / 2f));
        } catch (RuntimeException e) {
            return 0f;
        }
    }
}
