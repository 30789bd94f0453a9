package com.zennora.reader.event;

/** The user chose which books they like; data is the choice (1 boys, 2 girls). */
public class SexChangeEevnt {
    private final Integer data;

    public SexChangeEevnt(Integer data) {
        this.data = data;
    }

    public Integer getData() {
        return data;
    }
}
