/*
 * Carries one account's id, name, session keys and picture path in public fields; all start empty,
 * so a new instance is the guest account.
 */
package com.mx.account;

/**
 * A user account: the id the servers know it by, the name it signs in with, and the keys of its
 * session. The guest account has empty fields.
 */
public class Account {
    public String userId = "";
    public String name = "";
    /** The session key the cloud services check. */
    public String hashKey = "";
    public String maxAuth = "";
    /** The account's picture, saved on the device; empty when it has none. */
    public String avatarPath = "";

    public String getAvatarPath() {
        return avatarPath;
    }
}
