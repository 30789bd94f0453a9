package com.zennora.reader.event;

/** Asks the shelf to load its books and banner again. */
public class RefreshRecommendEven {
}
