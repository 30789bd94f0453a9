package com.zennora.reader.mvp.model.RespBean;

/**
 * Common shape of a server answer: the payload of type T under "data".
 */
public class BaseRespBean<T> {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /** 0 when the server handled the request; another value names the failure. */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Set by the sender, not the server: which request the answer belongs to. */
    private transient Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean hasData() {
        return data != null;
    }

    /** Set by the sender, not the server: the object the request was about (a book, its id...). */
    private transient Object customData;

    public Object getCustomData() {
        return customData;
    }

    public void setCustomData(Object customData) {
        this.customData = customData;
    }
}
