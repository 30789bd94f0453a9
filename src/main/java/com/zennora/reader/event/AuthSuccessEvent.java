package com.zennora.reader.event;

/** The user's sign-in was authorized: the shelf syncs the signed-in user's books. */
public class AuthSuccessEvent {
}
