/*
 * A secret key contract that gives transforms for signing and encrypting toward another key, or
 * decrypting and verifying from one, and exposes its public half.
 */
package io.trbl.bcpg;

import java.io.IOException;

public interface SecretKey extends Key {

    SecretTransform signEncryptFor(String recipientKey) throws IOException;

    SecretTransform decryptVerifyFrom(String senderKey) throws IOException;

    PublicKey getPublicKey();
}
