package com.zennora.reader.event;

/**
 * Posted (sticky) when the upgrade check finds a newer version. status 1 means the apk may
 * already be downloaded and is offered for install; any other status offers a download.
 */
public class UpgradeEvent {
    private final int status;
    private final int type;
    private final String url;
    private final String upgradeMd5;
    private final String upgradeInfo;
    private final int lastestVersion;
    private final boolean forceUpdate;

    public UpgradeEvent(int status, int type, String url, String upgradeMd5, String upgradeInfo, int lastestVersion,
                        boolean forceUpdate) {
        this.status = status;
        this.type = type;
        this.url = url;
        this.upgradeMd5 = upgradeMd5;
        this.upgradeInfo = upgradeInfo;
        this.lastestVersion = lastestVersion;
        this.forceUpdate = forceUpdate;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUpgradeMd5() {
        return upgradeMd5;
    }

    public String getUpgradeInfo() {
        return upgradeInfo;
    }

    public int getLastestVersion() {
        return lastestVersion;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
