package com.zennora.reader.mvp.model.RespBean;

/** The answer to removing books from the shelf; its custom data is the shelf left. */
public class BookShelfDeleteRespBean extends BaseRespBean<Object> {
    /** The ids removed from the shelf; null when nothing was removed. */
    private java.util.List<Integer> deleteIdList;

    public java.util.List<Integer> getDeleteIdList() {
        return deleteIdList;
    }

    public void setDeleteIdList(java.util.List<Integer> deleteIdList) {
        this.deleteIdList = deleteIdList;
    }
}
