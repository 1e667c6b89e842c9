/*
 * A prepared cryptographic operation that takes a passphrase and streams data from input to
 * output.
 */
package io.trbl.bcpg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SecretTransform {

    void run(char[] pass, InputStream input, OutputStream output) throws CryptoException, IOException;

}
