package com.zennora.reader.event;

/**
 * Asks the pages showing rewards and ad banners to load their data again.
 */
public class RefreshAdBannerEvent {
}
