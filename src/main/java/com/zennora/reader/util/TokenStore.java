package com.zennora.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennora.reader.application.WKRApplication;

/**
 * The sign-in tokens kept apart from the device account: the token of an account signed in
 * before, and the JWT a one-key sign-in hands over. The device auth request sends one of them
 * when there is no account yet.
 */
public class TokenStore {
    private static final String FILE = "token_store";

    public static String getAccountToken() {
        return prefs().getString("account_token", "");
    }

    public static String getJwtToken() {
        return prefs().getString("jwt_token", "");
    }

    private static SharedPreferences prefs() {
        return WKRApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
