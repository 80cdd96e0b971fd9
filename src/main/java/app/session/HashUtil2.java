/*
 * Makes short text identifiers. toHex turns bytes into lowercase hex with two digits per byte.
 * shortHash returns the first six hex characters of the SHA-256 digest of the input's UTF-8 bytes.
 * If SHA-256 is unavailable, it returns up to six characters of the decimal String.hashCode
 * instead.
 */
package app.session;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.text.StringsKt;

public final class HashUtil2 implements UploaderFactory {
    public static String toHex(byte[] bytes) {
        Integer num;
        if (bytes != null) {
            num = Integer.valueOf(bytes.length);
        } else {
            num = null;
        }
        StringBuilder sb = new StringBuilder(num.intValue() * 2);
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            // Masking with 255 reads the signed byte as 0–255, so -1 gives "ff" instead of a
            // sign-extended string. A single digit gets a leading zero, so 10 gives "0a".
            String hexString = Integer.toHexString(bytes[i] & 255);
            if (hexString.length() == 1) {
                sb.append('0');
            }
            sb.append(hexString);
        }
        String hex = sb.toString();
        return hex;
    }

    public String shortHash(String input) {
        // Null, empty and whitespace-only input all return "" without hashing.
        if (input == null || StringsKt.isBlank(input)) {
            return "";
        }
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            Charset charset = StandardCharsets.UTF_8;
            byte[] bytes = input.getBytes(charset);
            String hex = toHex(instance.digest(bytes));
            String substring = hex.substring(0, Math.min(hex.length(), 6));
            return substring;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // The fallback keeps any minus sign: a hash of -12345678 gives "-12345", while a hash
            // of 42 gives "42" because Math.min caps the cut at the string's length.
            String fallback = String.valueOf(input.hashCode());
            String fallbackSubstring = fallback.substring(0, Math.min(fallback.length(), 6));
            return fallbackSubstring;
        }
    }
}
