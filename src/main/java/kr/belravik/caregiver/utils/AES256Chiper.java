/*
 * Derives an AES key and IV from a text key and uses them to encrypt strings to Base64 and decrypt
 * them back. The constructor turns transkey into a string of characters, subtracts 48 from each to
 * get byte values, and fills a 32-byte key and a 16-byte IV from that same sequence, zero-padding
 * past its end. encode and decode both reinitialise the one shared Cipher with that key and IV
 * before each use, so no call depends on the one before.
 */
package kr.belravik.caregiver.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Chiper {

    private SecretKeySpec key;
    private AlgorithmParameterSpec spec;
    private Cipher cipher;

    public AES256Chiper(String transkey) throws Exception {
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        byte[] keyByte = transkey.getBytes("UTF-8");
        sha256.update(keyByte);
        int length = transkey.length();
        char[] chars = new char[length];
        // Always 32 bytes, giving an AES-256 key; derived characters past index 31 are ignored and
        // missing ones stay 0.
        byte[] keyBytes = new byte[32];//32바이트 까지 지정가능
        String resTrans = "";

        // Utils.Companion.checkNumber picks the branch; the branches differ only in how each
        // character becomes a number.
        boolean chkNumber = Utils.Companion.checkNumber(transkey);
        if(chkNumber) {
            for (int i = 0; i < length; i++) {
                chars[i] = transkey.charAt(i);
            }

            for (int i = 0; i < length; i++) {
                // Subtracting 48, the code of '0', turns a digit character into its value, so
                // "1234" gives resTrans "1234" again.
                byte result = (byte) (chars[i] - 48);
                resTrans = resTrans + result;
            }

            int lengthend = resTrans.length();
            char[] charsend = new char[lengthend];

            for (int i = 0; i < lengthend; i++) {
                charsend[i] = resTrans.charAt(i);
            }

            // 지정된 바이트 길이로 키 맞춤
            for(int i = 0; i < keyBytes.length; ++i) {
                // Each derived character minus 48 becomes one key byte: "1234" yields 1,2,3,4
                // followed by 28 zero bytes.
                keyBytes[i] = i < lengthend?(byte) (charsend[i] - 48):0;
            }
            this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            this.key = new SecretKeySpec(keyBytes, "AES");
            // The IV uses the same derived characters and formula, so its 16 bytes equal the key's
            // first 16 bytes.
            this.spec = this.getIV(charsend);
        } else {
            for (int i = 0; i < length; i++) {
                chars[i] = transkey.charAt(i);
            }

            for (int i = 0; i < length; i++) {
                // Each character's code is appended in decimal, so "AB" gives 65 and 66, resTrans
                // "6566", and key bytes 6,5,6,6.
                byte result = (byte) (chars[i]);
                resTrans = resTrans + result;
            }

            int lengthend = resTrans.length();
            char[] charsend = new char[lengthend];

            for (int i = 0; i < lengthend; i++) {
                charsend[i] = resTrans.charAt(i);
            }

            // 지정된 바이트 길이로 키 맞춤
            for(int i = 0; i < keyBytes.length; ++i) {
                keyBytes[i] = i < lengthend?(byte) (charsend[i] - 48):0;
            }
            this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            this.key = new SecretKeySpec(keyBytes, "AES");
            this.spec = this.getIV(charsend);
        }
    }

    /**
     * Fills 16 bytes from the leading characters, each minus 48, with zeros where the array is
     * shorter; the constructor passes the derived array, not the raw key.
     */
    public AlgorithmParameterSpec getIV(char[] transkey) {
        byte[] iv = new byte[16];
        for(int i = 0; i < iv.length; ++i) {
            iv[i] = i < transkey.length?(byte) (transkey[i] - 48):0;
        }
        return new IvParameterSpec(iv);
    }

    public String encode(String str) throws Exception {
        // Re-initialising on every call resets the CBC state, so one instance always maps the same
        // str to the same output.
        this.cipher.init(Cipher.ENCRYPT_MODE, this.key, this.spec);
        // Base64.DEFAULT inserts line breaks in long output; decode reads with the same flag, so
        // the text round-trips.
        return Base64.encodeToString(this.cipher.doFinal(str.getBytes("UTF-8")), Base64.DEFAULT);
    }

    public String decode(String str) throws Exception {
        this.cipher.init(Cipher.DECRYPT_MODE, this.key, this.spec);
        byte[] decodedStr = Base64.decode(str, Base64.DEFAULT);
        byte[] result = this.cipher.doFinal(decodedStr);
        // Without a charset this uses the platform default, which on Android is UTF-8, matching
        // encode.
        return new String(result);
    }


}
