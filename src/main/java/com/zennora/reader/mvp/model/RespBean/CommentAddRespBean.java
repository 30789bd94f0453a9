package com.zennora.reader.mvp.model.RespBean;

/**
 * The server's answer to a new comment on a book; the code tells whether it was taken.
 */
public class CommentAddRespBean extends BaseRespBean<Object> {
}
