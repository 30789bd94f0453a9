package com.zennora.reader.audioreader.presenter;

import com.zennora.reader.database.model.BookChapterModel;
import com.zennora.reader.mvp.model.RespBean.ChapterListDownloadRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the chapters a server answer carries into the chapter models the app keeps.
 */
public class ChapterConverter {
    /** The models of the items, in their order; empty for none. */
    public static List<BookChapterModel> convert(List<ChapterListDownloadRespBean.ChapterItem> items) {
        List<BookChapterModel> models = new ArrayList<>();
        if (items == null) {
            return models;
        }
        for (ChapterListDownloadRespBean.ChapterItem item : items) {
            BookChapterModel model = new BookChapterModel();
            model.id = item.getChapter_id();
            model.name = item.getName();
            model.vip = item.getVip();
            model.is_audio_chapter = item.getIs_audio_chapter();
            models.add(model);
        }
        return models;
    }
}
