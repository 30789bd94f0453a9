package com.zennora.reader.ad.bases.base;

/**
 * What a loader tells the requester about itself; the loaders of this build set nothing on it.
 */
public class LoaderInfo {
}
