package com.zennora.reader.config;

import com.zennora.reader.network.service.ServiceGenerator;
import com.zennora.reader.util.ReaderPrefs;
import com.zennora.reader.util.StringUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Where the app's requests go. The server and the ad server can be reached through an access IP
 * instead of their domain (the config stores one); requests sent that way keep the domain in
 * their Host header, and the clients' redirect step moves them to ServiceGenerator.SERVER_HOST /
 * SERVER_AD_HOST once those name another host than the built-in one.
 * <p>
 * The system property {@value #BACKEND_URL_PROPERTY} (e.g. "http://127.0.0.1:8080/") points every
 * host of the app at one backend, such as the stand-in server run on this machine: the clients
 * then send all plain-http requests through it as their HTTP proxy, unchanged, so each request
 * keeps its own host. Unset, the clients connect to the hosts themselves.
 */
public class HostSwitchConfig {
    public static final String BACKEND_URL_PROPERTY = "reader.backend.url";

    private static final String DEFAULT_SERVER_HOST = "http://api.novelapp.example/";
    private static final String DEFAULT_AD_HOST = "http://ads.adplatform.example/";

    private static final HostSwitchConfig instance = new HostSwitchConfig();

    private final ProxySelector backendProxySelector = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            String backend = System.getProperty(BACKEND_URL_PROPERTY);
            if (!StringUtil.isEmpty(backend)) {
                URI backendUri = URI.create(backend);
                int port = backendUri.getPort() > 0 ? backendUri.getPort() : 80;
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                        InetSocketAddress.createUnresolved(backendUri.getHost(), port)));
            }
            ProxySelector system = ProxySelector.getDefault();
            if (system != null && system != this) {
                return system.select(uri);
            }
            return Collections.singletonList(Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        }
    };

    private HostSwitchConfig() {
    }

    public static HostSwitchConfig getInstance() {
        return instance;
    }

    /**
     * True when the server is reached through the stored access IP, so requests to the domain
     * must carry it as Host.
     */
    public boolean isServerHostSwitched() {
        return !StringUtil.isEmpty(ReaderPrefs.getAccessIp());
    }

    /**
     * True when the ad server is reached through the stored ad access IP.
     */
    public boolean isAdHostSwitched() {
        return !StringUtil.isEmpty(ReaderPrefs.getAccessAdIp());
    }

    /**
     * True when ServiceGenerator.SERVER_HOST has been pointed at another host than the built-in
     * one, so requests are moved there.
     */
    public boolean isServerRedirectOn() {
        return !StringUtil.isEmpty(ServiceGenerator.SERVER_HOST) && !DEFAULT_SERVER_HOST.equals(ServiceGenerator.SERVER_HOST);
    }

    /**
     * True when ServiceGenerator.SERVER_AD_HOST has been pointed at another host than the
     * built-in one.
     */
    public boolean isAdRedirectOn() {
        return !StringUtil.isEmpty(ServiceGenerator.SERVER_AD_HOST) && !DEFAULT_AD_HOST.equals(ServiceGenerator.SERVER_AD_HOST);
    }

    /**
     * The proxy selector the HTTP clients use: the backend named by {@value #BACKEND_URL_PROPERTY}
     * when it is set (read at each connection), else the system's choice.
     */
    public ProxySelector getBackendProxySelector() {
        return backendProxySelector;
    }
}
