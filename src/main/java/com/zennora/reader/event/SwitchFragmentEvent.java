package com.zennora.reader.event;

/**
 * Asks MainActivity to show one of its tabs. The tab is named by its key ("bookshelf",
 * "bookstore", "discovery", "earnonline", "account", "category"); url is the in-app link that
 * asked for it, null for none; xsmf is true when the switch comes from the limited-free page.
 */
public class SwitchFragmentEvent {
    private final String fragmentName;
    private final boolean xsmf;
    private String url;

    public SwitchFragmentEvent(String fragmentName) {
        this(fragmentName, false);
    }

    public SwitchFragmentEvent(String fragmentName, boolean xsmf) {
        this.fragmentName = fragmentName;
        this.xsmf = xsmf;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public boolean isXsmf() {
        return xsmf;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
