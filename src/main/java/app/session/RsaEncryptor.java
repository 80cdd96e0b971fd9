/*
 * Encrypts a byte array with RSA and PKCS#1 v1.5 padding under a public key parsed from an
 * embedded Base64 X.509 encoding, and returns the ciphertext from a single doFinal call.
 */
package app.session;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Encrypts byte arrays using an embedded RSA public key.
 *
 * Algorithm: RSA/ECB/PKCS1Padding
 */
public abstract class RsaEncryptor {

    public static byte[] encrypt(byte[] input) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        PublicKey pk = null;
        try {
            // The key is parsed again on every call; a parsing failure is printed and leaves pk
            // null.
            pk = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNUf8CVU/4PRJebkLWYKQIMAiN\nl8n/7/F76ExbRAC8B9SxjU+weoDH25P41j3NWAV6K1t3R5Ws7NPre524akdwFqTH\nhJzkFTHpvSqjxfqTbLepDkhInppZDMvpX6INOBGZQwEdaV37QgLp6cgfsK2oRhur\nUGCDTwVQhY8SdO6riQIDAQAB", 0)));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e2) {
            e2.printStackTrace();
        }
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, pk);
        // The whole input must fit in one RSA block, and longer input fails with
        // IllegalBlockSizeException.
        return cipher.doFinal(input);
    }
}
