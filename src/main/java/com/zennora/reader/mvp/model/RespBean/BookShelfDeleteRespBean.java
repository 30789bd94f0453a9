package com.zennora.reader.mvp.model.RespBean;

/** The answer to removing books from the shelf; its custom data is the shelf left. */
public class BookShelfDeleteRespBean extends BaseRespBean<Object> {
}
