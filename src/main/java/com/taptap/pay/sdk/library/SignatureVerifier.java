/*
 * Verifies a signature over the data in one static call that keeps no state between calls.
 */
package com.taptap.pay.sdk.library;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store: an SHA1withRSA signature in Base64, against
 * the game's Base64 X.509 RSA public key.
 */
class SignatureVerifier {

    /**
     * False for a bad key or signature as well as for a signature that doesn't match.
     */
    static boolean verify(String publicKey, String data, String signature) {
        // The catch takes every Exception, so a null argument also yields false and callers never
        // see an exception.
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The data is hashed as UTF-8 bytes, so the signer must have signed the same encoding
            // of the same text.
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
