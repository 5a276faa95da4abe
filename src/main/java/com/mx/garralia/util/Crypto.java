/*
 * Encrypts a string into a self-contained byte array. Key derivation, a fresh IV and the cipher
 * all run in one call, so no state is kept between calls.
 */
package com.mx.garralia.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of report data.
 */
public final class Crypto {

    private Crypto() {
    }

    /**
     * Encrypts the UTF-8 bytes of data with AES/CBC/PKCS5Padding. The AES key is the SHA-256
     * digest of the UTF-8 bytes of key. The result is the 16-byte random IV followed by the
     * cipher text.
     */
    public static byte[] encrypt(String data, String key) throws GeneralSecurityException {
        Charset utf8 = Charset.forName("UTF-8");
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(utf8));
        byte[] iv = new byte[16];
        // A new IV on every call means the same data and key give different output each time;
        // decrypting needs the first 16 bytes.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        // PKCS5 padding always adds 1 to 16 bytes: 5 bytes of data give a 16-byte body, and 16
        // bytes give a 32-byte body and a 48-byte result.
        byte[] body = cipher.doFinal(data.getBytes(utf8));
        byte[] result = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(body, 0, result, iv.length, body.length);
        return result;
    }
}
