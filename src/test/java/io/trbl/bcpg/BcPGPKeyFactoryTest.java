/*
 * Tests the key factory and secret keys end to end with JUnit. The tests cover armored export and
 * parsing, the sign-encrypt-decrypt-verify round trip, refusal of a wrong passphrase or a wrong
 * sender, and the fingerprint layout. Two keys with one shared passphrase are built once and used
 * by every test.
 */
package io.trbl.bcpg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

public class BcPGPKeyFactoryTest {

    private static final char[] PASS = "pass".toCharArray();
    private static final KeyFactory keyFactory = new BcPGPKeyFactory();
    private static SecretKey alice;
    private static SecretKey bob;

    /**
     * Runs once per class. No test changes a key, so all tests share them.
     */
    @BeforeClass
    public static void generateKeys() throws CryptoException {
        alice = keyFactory.generateKeyPair("Alice", PASS);
        bob = keyFactory.generateKeyPair("Bob", PASS);
    }

    /**
     * Alice always signs with PASS for Bob. Only Bob's passphrase and the expected sender vary, so
     * any failure comes from the decrypt side.
     */
    private static String send(char[] bobPass, SecretKey sender) throws Exception {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        alice.signEncryptFor(bob.getPublicKey().toArmoredString())
                .run(PASS, new ByteArrayInputStream("Hello Bob".getBytes()), message);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bob.decryptVerifyFrom(sender.getPublicKey().toArmoredString())
                .run(bobPass, new ByteArrayInputStream(message.toByteArray()), output);
        return output.toString();
    }

    @Test
    public void keysRoundTripThroughArmor() {
        byte[] fingerprint = alice.getPublicKey().getFingerprint();
        // Parsing either armored export must give back the same fingerprint.
        assertArrayEquals(fingerprint, keyFactory.parseSecretKey(alice.toArmoredString()).getPublicKey().getFingerprint());
        assertArrayEquals(fingerprint, keyFactory.parsePublicKey(alice.getPublicKey().toArmoredString()).getFingerprint());
    }

    @Test
    public void messageComesBackWhole() throws Exception {
        assertEquals("Hello Bob", send(PASS, alice));
    }

    @Test(expected = CryptoException.class)
    public void wrongPassphraseIsRefused() throws Exception {
        // Bob's private key cannot be unlocked, and the failure surfaces wrapped as
        // CryptoException.
        send("wrong".toCharArray(), alice);
    }

    @Test(expected = CryptoException.class)
    public void wrongSenderIsRefused() throws Exception {
        // Alice's signature is checked against Bob's key, so verification fails.
        send(PASS, bob);
    }

    @Test
    public void fingerprintReadsAsGpgPrintsIt() {
        // Twenty bytes make ten groups, with the double space falling after the fifth group.
        assertEquals("A6C7 3741 81DE B893 C25D  4B8A 2576 9914 8C7D 3986",
                new GpgFingerprintFormat().format(Hex.decode("a6c7374181deb893c25d4b8a257699148c7d3986")));
    }

}
