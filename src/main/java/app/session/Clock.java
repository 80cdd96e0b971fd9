package app.session;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * The key source of one encryption: a random AES-256 key and a random 16-byte IV, made once. The
 * encrypted file's metadata.json carries both (Base64) so the backend can decrypt it.
 */
public final class Clock {
    public final byte[] key = new byte[32];
    public final byte[] iv = new byte[16];

    public Clock() {
        SecureRandom random = new SecureRandom();
        random.nextBytes(key);
        random.nextBytes(iv);
    }

    public String getKey() {
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    public String getIv() {
        return Base64.encodeToString(iv, Base64.NO_WRAP);
    }
}
