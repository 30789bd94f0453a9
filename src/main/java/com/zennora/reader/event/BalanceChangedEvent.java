package com.zennora.reader.event;

/**
 * Posted when the user's balance or charge total changed and was stored in the account.
 */
public class BalanceChangedEvent {
}
