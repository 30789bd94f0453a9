package com.zennora.reader.mvp.presenter;

/**
 * Base of the presenters that load data off the main thread and hand it to their listeners.
 */
public abstract class BasePresenter {
}
