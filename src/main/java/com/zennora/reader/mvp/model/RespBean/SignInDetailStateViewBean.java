package com.zennora.reader.mvp.model.RespBean;

/**
 * Posted by the sign-in page once a sign-in month has loaded (true) or failed to load (false).
 */
public class SignInDetailStateViewBean {
    private final boolean loaded;

    public SignInDetailStateViewBean(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
