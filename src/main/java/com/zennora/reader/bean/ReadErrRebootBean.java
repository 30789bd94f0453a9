package com.zennora.reader.bean;

/**
 * Restart of the app after reader errors.
 */
public class ReadErrRebootBean {
}
