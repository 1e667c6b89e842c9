/*
 * Wraps a Bouncy Castle secret key and offers armored export, its public half, and two transforms
 * that run on streams. The sign-and-encrypt transform nests its layers as armor, then AES-256
 * encryption with an integrity packet, then ZIP compression. Inside the compressed layer it writes
 * a one-pass signature header, a literal data packet and a closing signature. The
 * decrypt-and-verify transform reads those packets back in exactly that order. Each transform
 * unlocks the private key with the passphrase on every run, and keeps nothing between calls.
 */
package io.trbl.bcpg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.util.io.Streams;

class BcPGPSecretKey implements SecretKey {

    private final PGPSecretKey secretKey;

    public BcPGPSecretKey(PGPSecretKey secretKey) {
        this.secretKey = secretKey;
    }

    public String toArmoredString() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // Closing the armored stream writes the armor footer, so the buffer is read only after
        // this block ends.
        try (ArmoredOutputStream armoredStream = new ArmoredOutputStream(outputStream)) {
            secretKey.encode(armoredStream);
        } catch (IOException e) {
            // In-memory stream; errors are ignored
        }

        return outputStream.toString();
    }

    public PublicKey getPublicKey() {
        return new BcPGPPublicKey(secretKey.getPublicKey());
    }

    public SecretTransform signEncryptFor(String recipientKey) {
        return (pass, input, output) -> {
            try {
                PGPSignatureGenerator signer = new PGPSignatureGenerator(new BcPGPContentSignerBuilder(
                        secretKey.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256), secretKey.getPublicKey());
                // BINARY_DOCUMENT signs the bytes as they are, with no line-ending normalisation.
                // A wrong passphrase fails here as a PGPException.
                signer.init(PGPSignature.BINARY_DOCUMENT, extractPrivateKey(pass));
                PGPEncryptedDataGenerator encryptor = new PGPEncryptedDataGenerator(
                        new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256).setWithIntegrityPacket(true));
                encryptor.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(
                        BcPGPUtils.extractPGPObject(PGPPublicKeyRing.class, recipientKey).getPublicKey()));
                // The whole input is buffered because the literal data generator needs the length
                // before any data is written.
                byte[] data = Streams.readAll(input);
                signer.update(data);

                // Resources close in reverse order: compression, then encryption, then armor, so
                // each layer flushes into the one beneath it.
                try (ArmoredOutputStream armoredStream = new ArmoredOutputStream(output);
                        OutputStream encryptedStream = encryptor.open(armoredStream, new byte[4096]);
                        OutputStream compressedStream = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP)
                                .open(encryptedStream)) {
                    // The one-pass header comes before the data so a reader can hash the data as
                    // it streams. The full signature follows the data.
                    signer.generateOnePassVersion(false).encode(compressedStream);
                    new PGPLiteralDataGenerator().open(compressedStream, PGPLiteralData.BINARY, "", data.length, new Date())
                            .write(data);
                    signer.generate().encode(compressedStream);
                }
            } catch (PGPException e) {
                throw new CryptoException(e);
            }
        };
    }

    public SecretTransform decryptVerifyFrom(String senderKey) {
        return (pass, input, output) -> {
            try {
                // Accepts armored or binary input. It expects the first packet to be an encrypted
                // data list and uses its first entry.
                PGPPublicKeyEncryptedData encrypted = (PGPPublicKeyEncryptedData) ((PGPEncryptedDataList)
                        new BcPGPObjectFactory(PGPUtil.getDecoderStream(input)).nextObject()).get(0);
                // Decrypts with this key's private key and expects a single compressed packet,
                // whose content is then read packet by packet.
                BcPGPObjectFactory factory = new BcPGPObjectFactory(((PGPCompressedData) new BcPGPObjectFactory(
                        encrypted.getDataStream(new BcPublicKeyDataDecryptorFactory(extractPrivateKey(pass))))
                        .nextObject()).getDataStream());
                PGPOnePassSignature signature = ((PGPOnePassSignatureList) factory.nextObject()).get(0);
                signature.init(new BcPGPContentVerifierBuilderProvider(),
                        BcPGPUtils.extractPGPObject(PGPPublicKeyRing.class, senderKey).getPublicKey());
                byte[] data = Streams.readAll(((PGPLiteralData) factory.nextObject()).getInputStream());
                signature.update(data);

                // Both checks must pass before anything reaches the output, so a failure writes no
                // plaintext.
                if (!signature.verify(((PGPSignatureList) factory.nextObject()).get(0)) || !encrypted.verify()) {
                    throw new PGPException("Bad signature or integrity");
                }
                output.write(data);
            } catch (Exception e) {
                throw new CryptoException(e);
            }
        };
    }

    private PGPPrivateKey extractPrivateKey(char[] pass) throws PGPException {
        return secretKey.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(pass));
    }

}
