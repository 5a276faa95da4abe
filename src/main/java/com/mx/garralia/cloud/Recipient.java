/*
 * Holds one share recipient. Equality and hashing use the address only, so sets and lists treat
 * two chips with the same address as one whatever their nicknames.
 */
package com.mx.garralia.cloud;

/**
 * One recipient chip of a share: a phone number ("code-number") or e-mail address, with the
 * nickname the user gave it. Two recipients with the same address are the same.
 */
final class Recipient {
    String address;
    String nickname;

    @Override
    public boolean equals(Object o) {
        return o instanceof Recipient && address != null && address.equals(((Recipient) o).address);
    }

    @Override
    public int hashCode() {
        // The nickname is left out to stay consistent with equals.
        return address == null ? 0 : address.hashCode();
    }
}
