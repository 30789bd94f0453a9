package com.zennora.reader.event;

import com.zennora.reader.mvp.model.RespBean.ReadDurationResp;

/** The answer to a request for the user's counted reading time. */
public class ReadDuartionRespEvent {
    private final ReadDurationResp data;

    public ReadDuartionRespEvent(ReadDurationResp data) {
        this.data = data;
    }

    public int getCode() {
        return data.getCode();
    }

    public ReadDurationResp getData() {
        return data;
    }
}
