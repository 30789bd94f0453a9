package com.zalroro.ad.yzz.network.core.callback;

/**
 * Handed to AdHelper.initWithListener; the protected implementation reports back through it.
 */
public interface InitListener {
}
