/*
 * Holds a P-256 signing key in the Android Keystore under a fixed alias and creates it on first
 * use. Messages are signed with SHA256withECDSA and returned as URL-safe Base64 without padding or
 * line breaks. The constructor rejects a key whose private material is readable. publicDer exposes
 * only the public key, which fingerprint passes to LiveQaEntryPolicy.sha.
 */
package com.chat.base.live;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

final class LiveQaDeviceKey {
    private static final String ALIAS = "zhonghe-live-qa-p256-v1";
    private final KeyStore.PrivateKeyEntry entry;

    LiveQaDeviceKey() throws Exception {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        // A key pair is generated only when the alias is absent; an existing key is reused by
        // later instances.
        if (!store.containsAlias(ALIAS)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            generator.initialize(new KeyGenParameterSpec.Builder(ALIAS,
                    KeyProperties.PURPOSE_SIGN)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256).build());
            generator.generateKeyPair();
        }
        entry = (KeyStore.PrivateKeyEntry) store.getEntry(ALIAS, null);
        // Keystore private keys report no encoded form, so a readable encoding, like a missing
        // entry, fails construction.
        if (entry == null || entry.getPrivateKey().getEncoded() != null) {
            throw new IllegalStateException("QA_KEY_NOT_PRIVATE");
        }
    }

    byte[] publicDer() { return entry.getCertificate().getPublicKey().getEncoded(); }
    String fingerprint() { return LiveQaEntryPolicy.sha(publicDer()); }

    String sign(byte[] message) throws Exception {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(entry.getPrivateKey());
        signature.update(message);
        return encode(signature.sign());
    }

    static String encode(byte[] value) { return Base64.encodeToString(value, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING); }
    static byte[] decode(String value) {
        // Only 1..4096 characters from the URL-safe alphabet are accepted, so padding, whitespace,
        // '+' and '/' all raise the error.
        if (value == null || !value.matches("[A-Za-z0-9_-]{1,4096}")) {
            throw new IllegalArgumentException("QA_INVALID_ENCODING");
        }
        return Base64.decode(value, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
