/*
 * Plain holder for one saved friend; ContactRepository fills it and sets hasCountryCode when the
 * code is not empty.
 */
package com.mx.garralia.cloud;

/**
 * A friend the user shared with before: the address (phone number or e-mail), its nickname, and
 * for a phone number the country code it goes with.
 */
final class Contact {
    String address;
    String nickname;
    String countryCode;
    boolean hasCountryCode;
}
