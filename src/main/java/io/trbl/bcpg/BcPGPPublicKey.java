/*
 * Wraps an OpenPGP public key so it can be exported as ASCII-armored text and report its
 * fingerprint.
 */
package io.trbl.bcpg;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPPublicKey;

class BcPGPPublicKey implements PublicKey {

    private final PGPPublicKey publicKey;

    public BcPGPPublicKey(PGPPublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public String toArmoredString() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ArmoredOutputStream armoredStream = new ArmoredOutputStream(outputStream);
        // Buffering sits inside the armor layer, so closing the buffered stream flushes the data
        // and closes the armor, which writes the footer.
        BufferedOutputStream bufferedStream = new BufferedOutputStream(armoredStream);

        try {
            publicKey.encode(bufferedStream);
            bufferedStream.close();
        } catch (IOException e) {
            // Writing to an in-memory stream; errors are ignored
        }

        // The armor output is ASCII, so the default-charset decode keeps it intact.
        return outputStream.toString();
    }

    public byte[] getFingerprint() {
        return publicKey.getFingerprint();
    }

}
