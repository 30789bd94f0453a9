package com.zennora.reader.event;

/** Another account took the device's place (login, logout): pages load the account again. */
public class UserChangedUpdatedEvent {
}
