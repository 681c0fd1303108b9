/*
 * Each encrypt call draws a new 12-byte IV, seals the UTF-8 text with AES-GCM and a 128-bit tag,
 * and puts the IV in front of the output; decrypt splits the same layout back apart, both using
 * the one key built in the constructor.
 */
package com.lanrato.riversdk.core.crypto;

import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values kept on the device (saved passwords): AES-GCM with a fresh IV per value,
 * stored as Base64 of IV + cipher text. decrypt gives "" for text it cannot read.
 */
public class CryptoHelper {

    private static final int IV_LEN = 12;
    private static final CryptoHelper INSTANCE = new CryptoHelper();

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private CryptoHelper() {
        try {
            // The key is the first 16 bytes of a SHA-256 digest of a fixed string, so it is
            // AES-128 and the same on every run and install.
            byte[] k = MessageDigest.getInstance("SHA-256")
                    .digest("com.lanrato.riversdk.local-store".getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(k, 0, 16, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static CryptoHelper getInstance() {
        return INSTANCE;
    }

    public String encrypt(String plain) {
        try {
            byte[] iv = new byte[IV_LEN];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Example: 5 bytes of text give 21 body bytes (text plus the 16-byte tag), 33 bytes in
            // all and 44 Base64 characters.
            byte[] out = new byte[IV_LEN + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LEN);
            System.arraycopy(body, 0, out, IV_LEN, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String encoded) {
        try {
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first IV_LEN bytes are the IV; input shorter than that, altered, or sealed under
            // another key throws and ends in the empty result below.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, IV_LEN));
            return new String(cipher.doFinal(in, IV_LEN, in.length - IV_LEN), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogHelper.w("CryptoHelper", "cannot decrypt: " + e);
            return "";
        }
    }
}
