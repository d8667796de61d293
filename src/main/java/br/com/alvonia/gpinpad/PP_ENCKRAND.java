/*
 * Carries an RSA-encrypted random key block as a raw parameter of exactly SIZE bytes. The static
 * helper encrypts a plain block with a public key using RSA/ECB/PKCS1Padding, one constructor
 * wraps that result, and getKrand reverses it with the matching private key. Checked cryptographic
 * exceptions in either direction are rethrown as RuntimeException.
 */
package br.com.alvonia.gpinpad;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class PP_ENCKRAND extends Parameter.RawDataParameter {

    public static final int ID = 0x8063;
    /**
     * RSA output is as long as the key modulus in bytes, so 256 matches a 2048-bit key; it is
     * passed as both bounds.
     */
    static final int SIZE = 256;
    static final Parameter.Factory FACTORY = PP_ENCKRAND::new;

    /**
     * Null arguments are rejected before any Cipher work; PKCS#1 v1.5 padding limits kRand to the
     * modulus length minus 11 bytes (245 for a 2048-bit key), and longer input fails in doFinal.
     */
    static byte[] getEncKrand(byte[] kRand, RSAPublicKey pubKey) {
        if (kRand == null)
            throw new IllegalArgumentException("kRand cannot be null");
        if (pubKey == null)
            throw new IllegalArgumentException("Public Key cannot be null");
        try {
            // A new Cipher is created on each call, so no cipher state is carried between calls.
            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsaCipher.init(Cipher.ENCRYPT_MODE, pubKey);
            return rsaCipher.doFinal(kRand);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                 | IllegalBlockSizeException | BadPaddingException e) {
            throw new RuntimeException(e);
        }
    }

    PP_ENCKRAND(byte[] data) {
        super(PP_ENCKRAND.ID, data, PP_ENCKRAND.SIZE, PP_ENCKRAND.SIZE);
    }

    PP_ENCKRAND(byte[] kRand, RSAPublicKey pubKey) {
        this(PP_ENCKRAND.getEncKrand(kRand, pubKey));
    }

    PP_ENCKRAND(Parameter p) {
        super(PP_ENCKRAND.ID, p, PP_ENCKRAND.SIZE, PP_ENCKRAND.SIZE);
    }

    /**
     * Decrypts the stored bytes; a private key that does not match the encrypting public key
     * normally fails the padding check and surfaces as a RuntimeException.
     */
    public byte[] getKrand(RSAPrivateKey privKey) {
        try {
            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsaCipher.init(Cipher.DECRYPT_MODE, privKey);
            byte[] encKrand = this.getData();
            return rsaCipher.doFinal(encKrand);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                 | IllegalBlockSizeException | BadPaddingException e) {
            throw new RuntimeException(e);
        }
    }

}
