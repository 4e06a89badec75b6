/*
 * Checks that a string was signed with the private key matching a given public key. verify first
 * rejects empty input, then decodes the Base64 X.509 public key, and verifySignature decodes the
 * Base64 signature and checks it against the bytes of the data. Both algorithm names are decoded
 * once through StringCodec when the class loads.
 */
package com.selronor.bubble.shooter;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class SignatureVerifier {

    private static final String keyAlgorithm = StringCodec.decode("UlNB");
    private static final String signatureAlgorithm = StringCodec.decode("U0hBMXdpdGhSU0E=");

    private static PublicKey decodePublicKey(String encodedKey) {
        try {
            // Bad Base64 or a malformed key spec raises an IllegalArgumentException that escapes
            // verify, while a bad signature only yields false.
            byte[] decodedKey = Base64.decode(encodedKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns false when any argument is null or empty. Otherwise it returns the signature check's
     * result, or propagates an exception from key decoding.
     */
    public static boolean verify(String encodedKey, String signedData, String encodedSignature) {
        if (TextUtils.isEmpty(signedData)
            || TextUtils.isEmpty(encodedKey)
            || TextUtils.isEmpty(encodedSignature)) {
            return false;
        }
        PublicKey key = SignatureVerifier.decodePublicKey(encodedKey);
        return SignatureVerifier.verifySignature(key, signedData, encodedSignature);
    }

    private static boolean verifySignature(PublicKey publicKey, String signedData, String encodedSignature) {
        Signature signatureAlgo;
        boolean result = false;
        byte[] signature;

        try {
            // Malformed Base64 in the signature returns false instead of throwing.
            signature = Base64.decode(encodedSignature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return result;
        }

        try {
            signatureAlgo = Signature.getInstance(signatureAlgorithm);
            signatureAlgo.initVerify(publicKey);
            // getBytes() uses the platform default charset, so the signer must have encoded the
            // text the same way.
            signatureAlgo.update(signedData.getBytes());
            if (signatureAlgo.verify(signature)) {
                result = true;
            }
        } catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
            // Any failure leaves the result false.
        }

        return result;
    }
}
