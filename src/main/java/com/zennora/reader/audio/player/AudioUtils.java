/*
 * Null-tolerant static checks for the audio player: a collection is empty when null or without
 * elements, a string is blank when null or only whitespace, and two chapter records match by book
 * and chapter id.
 */
package com.zennora.reader.audio.player;

import com.zennora.reader.audioreader.model.AudioChapterInfo;

import java.util.Collection;

public class AudioUtils {
	
	public static boolean isEmpty2(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isSameAudio(AudioChapterInfo currAudio, AudioChapterInfo newAudio) {
		if (currAudio == null || newAudio == null) {
			//任何一个为null 都认为不是一个音频
			return false;
		}
		if (currAudio == newAudio) {
			return true;
		}
		// Separate objects still match when both ids agree, e.g. a book 7 chapter 3 record equals
		// another book 7 chapter 3 record.
		return (currAudio.getBookId() == newAudio.getBookId() && currAudio.getChapterId() == newAudio.getChapterId());
	}
	
	public static boolean isBlank(String s) {
		return (s == null) || s.trim().isEmpty();
	}
}
