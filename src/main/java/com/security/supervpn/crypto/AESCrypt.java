package com.security.supervpn.crypto;

import android.content.Context;
import android.util.Base64;

import com.security.supervpn.util.Constants;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES shared with the backend: the key is the SHA-256 of the package name (which requests carry in
 * clear), the text is Base64 (URL-safe, no padding, no wrap) of a random IV followed by the
 * AES/CBC/PKCS5Padding cipher text of the UTF-8 plain text.
 */
public class AESCrypt {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encrypt(Context context, String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new IvParameterSpec(iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] result = new byte[IV_LENGTH + cipherText.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(cipherText, 0, result, IV_LENGTH, cipherText.length);
            return Base64.encodeToString(result, BASE64_FLAGS);
        } catch (GeneralSecurityException e) {
            // AES/CBC and SHA-256 are always present, so this cannot happen on a working runtime.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws IllegalArgumentException for text that is not Base64 or shorter than the IV, and
     * GeneralSecurityException for text that was not encrypted with this key.
     */
    public static String decrypt(Context context, String encryptedText) throws Exception {
        byte[] data = Base64.decode(encryptedText, BASE64_FLAGS);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(context), new IvParameterSpec(data, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec getKey(Context context) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest(Constants.getPackageName(context).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }
}
