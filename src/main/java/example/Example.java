/*
 * Creates two key pairs that share one passphrase and prints the first key's fingerprint. Alice
 * then signs and encrypts the joined command-line arguments for Bob, and the armored message is
 * printed. Bob decrypts it, checks Alice's signature and echoes the text to standard output. Each
 * run call takes the passphrase that unlocks the caller's own private key.
 */
package example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import io.trbl.bcpg.BcPGPKeyFactory;
import io.trbl.bcpg.GpgFingerprintFormat;
import io.trbl.bcpg.KeyFactory;
import io.trbl.bcpg.SecretKey;

public class Example {

    public static void main(String[] args) throws Exception {
        char[] pass = "secret".toCharArray();
        KeyFactory keyFactory = new BcPGPKeyFactory();
        SecretKey alice = keyFactory.generateKeyPair("Alice", pass);
        SecretKey bob = keyFactory.generateKeyPair("Bob", pass);
        System.out.println(new GpgFingerprintFormat().format(alice.getPublicKey().getFingerprint()));

        ByteArrayOutputStream message = new ByteArrayOutputStream();
        alice.signEncryptFor(bob.getPublicKey().toArmoredString()).run(pass,
                new ByteArrayInputStream(String.join(" ", args).getBytes()), message);
        System.out.println(message);

        bob.decryptVerifyFrom(alice.getPublicKey().toArmoredString()).run(pass,
                new ByteArrayInputStream(message.toByteArray()), System.out);
        System.out.println();
    }

}
