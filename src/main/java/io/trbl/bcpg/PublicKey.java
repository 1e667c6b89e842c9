/*
 * A public key contract that adds access to the raw fingerprint bytes.
 */
package io.trbl.bcpg;

public interface PublicKey extends Key {

    byte[] getFingerprint();
}
