package com.zennora.reader.op;

/**
 * A page that shows the operations pop-ups (PopOpRespBean) set up for its page code: it takes the
 * pop-up data and OpDataUpdatedEvent on EventBus for that code.
 */
public interface OpDataListener {
}
