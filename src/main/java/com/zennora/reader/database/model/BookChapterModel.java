package com.zennora.reader.database.model;

/**
 * One chapter of a book as stored locally: its id, its place in the book and the ids of the
 * chapters before and after it (0 when there is none).
 */
public class BookChapterModel {
    public int id;
    public int seq_id;
    public String name;
    public int prev_chapter_id;
    public int next_chapter_id;

    /** 1 for a chapter that has audio. */
    public int is_audio_chapter;
    /** 0 for a plain chapter. */
    public int type;
    /** What the chapter costs in points; 0 when free. */
    public int price;
    /** The volume (BookVolumeModel id) the chapter belongs to. */
    public int volume_id;
    /** 1 for a chapter that must be bought (or read as a VIP member). */
    public int vip;
    /** 1 once the user bought the chapter. */
    public int buy;
}
