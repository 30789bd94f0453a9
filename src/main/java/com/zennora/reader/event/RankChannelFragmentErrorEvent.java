package com.zennora.reader.event;

/**
 * Posted by a page of the rank v2 pager when its books could not be loaded; the rank page then
 * shows its retry state.
 */
public class RankChannelFragmentErrorEvent {
}
