/*
 * Shared state for keystore ciphers: an availability flag and one cipher slot for each direction.
 */
package app.session;

import javax.crypto.Cipher;

public abstract class KeyCipherBase {
    public boolean available;
    public Cipher decryptCipher;
    public Cipher encryptCipher;
}
