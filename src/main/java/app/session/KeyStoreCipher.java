/*
 * Opens the Android keystore in the constructor and records in available whether that worked.
 * getOrCreateKey returns the AES key under a fixed alias; on first use it generates a
 * GCM/NoPadding key that can both encrypt and decrypt. decrypt base64-decodes its input and
 * AES-GCM-decrypts it with that key and the caller's nonce. decrypt never creates the key, so
 * getOrCreateKey must have run before; otherwise the missing entry makes decrypt return "".
 */
package app.session;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Keystore-based AES/GCM cipher implementation
 */
public final class KeyStoreCipher extends KeyCipherBase {
    public final KeyStore keyStore;

    public KeyStoreCipher() {
        KeyStore store = null;
        try {
            store = KeyStore.getInstance("AndroidKeyStore");
            // A null load parameter is how the AndroidKeyStore provider is initialised; any
            // failure leaves keyStore null and available false.
            store.load(null);
            this.available = true;
        } catch (CertificateException | IOException | NoSuchAlgorithmException | KeyStoreException e) {
            this.available = false;
        }
        this.keyStore = store;
    }

    public final String decrypt(String encryptedBase64, byte[] nonce) {
        if (!available || keyStore == null) {
            // When the keystore could not be opened, the input is returned unchanged, still base64
            // ciphertext.
            return encryptedBase64;
        }
        try {
            this.decryptCipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the authentication tag length in bits; the nonce must be the IV that was used
            // when encrypting.
            GCMParameterSpec gcmSpec = new GCMParameterSpec(128, nonce);
            KeyStore.SecretKeyEntry keyEntry = (KeyStore.SecretKeyEntry) this.keyStore.getEntry("fldsjfodasjifudslfjdsaofshaufihadsf", null);
            // The entry is read under the same alias that getOrCreateKey creates.
            this.decryptCipher.init(Cipher.DECRYPT_MODE, keyEntry.getSecretKey(), gcmSpec);
            // The input is expected without line breaks.
            byte[] encryptedData = Base64.decode(encryptedBase64, Base64.NO_WRAP);
            // doFinal also checks the GCM tag; a wrong key, nonce or altered data throws here.
            byte[] decrypted = this.decryptCipher.doFinal(encryptedData);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            // Any failure yields an empty string, unlike the unavailable case, which returns the
            // input.
            return "";
        }
    }

    public final SecretKey getOrCreateKey() throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException {
        // When keyStore is null this check is skipped and a new key is generated.
        if (this.keyStore != null && this.keyStore.containsAlias("fldsjfodasjifudslfjdsaofshaufihadsf")) {
            KeyStore.SecretKeyEntry keyEntry = (KeyStore.SecretKeyEntry) this.keyStore.getEntry("fldsjfodasjifudslfjdsaofshaufihadsf", null);
            return keyEntry.getSecretKey();
        }
        KeyGenerator keyGen = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // The key is limited to GCM with no padding, matching the transformation decrypt requests.
        KeyGenParameterSpec.Builder specBuilder = new KeyGenParameterSpec.Builder("fldsjfodasjifudslfjdsaofshaufihadsf", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
        specBuilder.setBlockModes("GCM");
        specBuilder.setEncryptionPaddings("NoPadding");
        keyGen.init(specBuilder.build());
        return keyGen.generateKey();
    }
}
