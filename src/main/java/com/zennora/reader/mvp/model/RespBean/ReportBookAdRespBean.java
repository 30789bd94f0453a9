package com.zennora.reader.mvp.model.RespBean;

/**
 * The server's answer to a report about a book or an ad; the code tells whether it was taken.
 */
public class ReportBookAdRespBean extends BaseRespBean<Object> {
}
