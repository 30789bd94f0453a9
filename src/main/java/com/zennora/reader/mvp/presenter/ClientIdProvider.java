package com.zennora.reader.mvp.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennora.reader.application.WKRApplication;

import java.util.UUID;

/**
 * The id of this app install that each server request carries (x-client-id), made once and
 * kept in preferences, and the external source the current launch came from.
 */
public class ClientIdProvider {
    private static final ClientIdProvider instance = new ClientIdProvider();

    private String clientId;
    private String extSourceId;

    private ClientIdProvider() {
    }

    public static ClientIdProvider get() {
        return instance;
    }

    public static ClientIdProvider getInstance() {
        return instance;
    }

    public synchronized String getClientId() {
        if (clientId == null) {
            SharedPreferences prefs = WKRApplication.getInstance().getSharedPreferences("client_id", Context.MODE_PRIVATE);
            clientId = prefs.getString("client_id", null);
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("client_id", clientId).apply();
            }
        }
        return clientId;
    }

    /**
     * Records the external source id (extsourceid) the app was opened with.
     */
    public synchronized void setExtSourceId(String extSourceId) {
        this.extSourceId = extSourceId;
    }
}
