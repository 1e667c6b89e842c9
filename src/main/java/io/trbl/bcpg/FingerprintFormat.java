/*
 * A contract for turning raw fingerprint bytes into a string; the exact format is up to each
 * implementation.
 */
package io.trbl.bcpg;

public interface FingerprintFormat {

    String format(byte[] data);
}
