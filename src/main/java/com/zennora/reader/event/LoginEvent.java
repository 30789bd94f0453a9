package com.zennora.reader.event;

/**
 * Progress of a sign-in: status 0 when it starts, 1 when it ended, with code 0 for success.
 */
public class LoginEvent {
    private final int status;
    private final int code;

    public LoginEvent(int status, int code) {
        this.status = status;
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }
}
