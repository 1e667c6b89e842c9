/*
 * A contract for creating passphrase-protected key pairs and for parsing armored public or secret
 * keys.
 */
package io.trbl.bcpg;

public interface KeyFactory {

    SecretKey generateKeyPair(String id, char[] pass) throws CryptoException;

    SecretKey parseSecretKey(String armoredKey);

    PublicKey parsePublicKey(String armoredKey);

}
