package com.zennora.reader.mvp.model.RespBean;

/**
 * The answer to a bookmark change; its custom data is the BookMarkBean changed and its tag names
 * where the change was asked (e.g. "delete_from_list").
 */
public class BookMarkRespBean extends BaseRespBean<Object> {
    /** The tag is text here: the bookmark action that asked. */
    @Override
    public String getTag() {
        return (String) super.getTag();
    }
}
