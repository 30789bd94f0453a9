package com.zennora.reader.download;

public class DownloadConstants {
    /** The action DownloadService acts on. */
    public static final String SERVICE_ACTION = "install_application";
}
