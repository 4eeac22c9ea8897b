/*
 * Decrypts Base64 text that was encrypted with AES in CBC mode without padding, using a key
 * derived once from a password. The constructor builds and initializes one Cipher, and each
 * decrypt call reuses it, so every message is decrypted with the same key and IV. Null or empty
 * input gives an empty string, while any later failure gives null.
 */
package app.garden2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    private Cipher cipher;

    public AesDecryptor(String password) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(password.getBytes("UTF-8"), 0, password.length());

        // MD5 yields 16 bytes, which serve both as an AES-128 key and as the IV, since the AES
        // block is also 16 bytes.
        byte[] dkey = digest.digest();
        SecretKeySpec skc = new SecretKeySpec(dkey, "AES");
        cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skc, new IvParameterSpec(dkey));
    }

    public String decrypt(String text) {
        if (text == null || text.length() == 0) return "";
        try {
            byte[] enc = Base64Codec.decode(text);
            // With NoPadding the decoded input must be a multiple of 16 bytes, e.g. 32 bytes
            // decrypts to 32; any other length makes doFinal throw IllegalBlockSizeException,
            // which leads to null.
            byte[] dec = cipher.doFinal(enc);
            // The bytes are read in the platform default charset, and trim removes leading and
            // trailing chars up to U+0020, such as NUL or space filler.
            return new String(dec).trim();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
