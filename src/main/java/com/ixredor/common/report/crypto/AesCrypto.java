/*
 * Encrypts strings to Base64 text and back with AES. The key is derived again on every call from a
 * fixed seed, so any output of encrypt decrypts with decrypt in the same program. Failures are
 * wrapped in CryptoException.
 */
package com.ixredor.common.report.crypto;

import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

public final class AesCrypto {

    private final static String keySeed = "[B@3e578b06";

    private final static String ALGORITHM = "AES";

    /**
     * SHA-1 of the seed's UTF-8 bytes gives 20 bytes, cut to the first 16 for a 128-bit AES key.
     */
    private static Key generateKey() throws CryptoException {
	try {
	    byte[] key = keySeed.getBytes("UTF-8");
	    MessageDigest sha = MessageDigest.getInstance("SHA-1");
	    key = sha.digest(key);
	    key = Arrays.copyOf(key, 16);
	    SecretKeySpec secretKey = new SecretKeySpec(key, ALGORITHM);
	    return secretKey;
	} catch (Exception e) {
	    throw new CryptoException("Problem generating key.", e);
	}
    }

    public static String encrypt(String data) throws CryptoException {
	try {
	    Key key = generateKey();
	    // Passing just "AES" takes the provider's default mode and padding; decrypt requests the
	    // same string so both sides match.
	    Cipher c = Cipher.getInstance(ALGORITHM);
	    c.init(Cipher.ENCRYPT_MODE, key);
	    // Plain text bytes use the platform default charset, as does new String in decrypt.
	    byte[] encVal = c.doFinal(data.getBytes());
	    String encryptedValue = DatatypeConverter.printBase64Binary(encVal);
	    return encryptedValue;
	} catch (Exception e) {
	    throw new CryptoException("Problem encrypting data.", e);
	}
    }

    public static String decrypt(String data) throws CryptoException {
	try {
	    Key key = generateKey();
	    Cipher c = Cipher.getInstance(ALGORITHM);
	    c.init(Cipher.DECRYPT_MODE, key);
	    byte[] decodedValue = DatatypeConverter.parseBase64Binary(data);
	    byte[] decValue = c.doFinal(decodedValue);
	    String decryptedValue = new String(decValue);
	    return decryptedValue;
	} catch (Exception e) {
	    throw new CryptoException("Problem encrypting data.", e);
	}
    }
}
