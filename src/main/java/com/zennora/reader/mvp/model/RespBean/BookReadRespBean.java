package com.zennora.reader.mvp.model.RespBean;

import com.zennora.reader.mvp.model.BookReadModel;

/**
 * Server answer of one chapter's text.
 */
public class BookReadRespBean extends BaseRespBean<BookReadModel> {
}
