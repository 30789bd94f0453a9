package com.zennora.reader.bean;

/**
 * Benefit activity entry config.
 */
public class BenefitActivityConfigBean {
}
