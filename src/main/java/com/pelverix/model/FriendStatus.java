package com.pelverix.model;

/** Where the current user stands with another user. */
public enum FriendStatus {
    INIT, NONE, WAIT, ADD, DELETE, OWN
}
