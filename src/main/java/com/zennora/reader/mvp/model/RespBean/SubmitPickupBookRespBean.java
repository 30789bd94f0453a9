package com.zennora.reader.mvp.model.RespBean;

/**
 * The answer to picking up a book as a level benefit; the custom data is the book id.
 */
public class SubmitPickupBookRespBean extends BaseRespBean<Object> {
}
