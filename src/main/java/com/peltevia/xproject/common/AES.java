/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using one fixed key and
 * IV held in constants, so text from encrypt can be passed back to decrypt. Ciphertext travels as
 * a string through Base64.encode and Base64.decode, and any failure in either direction is
 * rethrown as a RuntimeException wrapping the cause.
 */
package com.peltevia.xproject.common;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密/解密工具
 */
public class AES {
    /**
     * PKCS5 padding rounds the input up to the 16-byte AES block, so a 5-byte text encrypts to 16
     * bytes and an exact 16-byte text to 32.
     */
    private static final String AES_MODE    = "AES/CBC/PKCS5Padding";
    private static final String AES_KEY     = "YOUR_AES_KEY_16B";
    /**
     * CBC needs an IV of exactly 16 bytes and AES a key of 16, 24 or 32; otherwise init throws,
     * which surfaces as the wrapped RuntimeException.
     */
    private static final String AES_IV      = "YOUR_AES_IV_16B_";

    /**
     * 加密
     */
    public static String encrypt(String text) {
        SecretKeySpec skeySpec = new SecretKeySpec(AES_KEY.getBytes(), "AES");
        IvParameterSpec iv = new IvParameterSpec(AES_IV.getBytes());
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            return Base64.encode(encrypted);
        } catch (Throwable t) {
            throw new RuntimeException("AES encrypt failed", t);
        }
    }

    /**
     * 解密
     */
    public static String decrypt(String text) {
        IvParameterSpec iv = new IvParameterSpec(AES_IV.getBytes());
        try {
            byte[] encrypted = Base64.decode(text);
            SecretKeySpec skeySpec = new SecretKeySpec(AES_KEY.getBytes("ASCII"), "AES");
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] original = cipher.doFinal(encrypted);
            return new String(original);
        } catch (Throwable t) {
            throw new RuntimeException("AES decrypt failed", t);
        }
    }

}
