package com.zennora.reader.stat;

/**
 * A spot of a page reported in statistics, named by its code (see {@link StatCodes}).
 */
public interface StatisticsPosition {
}
