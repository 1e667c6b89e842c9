/*
 * Generates a 2048-bit RSA key pair as a passphrase-protected OpenPGP secret key, and parses
 * armored key rings into the package's key wrappers. Generation builds the raw pair first. It then
 * sets the self-signature subpackets, a SHA-1 checksum calculator, an AES-128 passphrase encryptor
 * and a SHA-256 signer. It passes all of these to a key ring generator and wraps the master secret
 * key.
 */
package io.trbl.bcpg;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.bcpg.sig.Features;
import org.bouncycastle.bcpg.sig.KeyFlags;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.operator.PBESecretKeyEncryptor;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair;

public class BcPGPKeyFactory implements KeyFactory {

    public SecretKey generateKeyPair(String id, char[] pass) throws CryptoException {
        try {

            RSAKeyPairGenerator kpg = new RSAKeyPairGenerator();

            // Public exponent 0x10001 (65537), a 2048-bit modulus and prime-test certainty 12.
            kpg.init(new RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), new SecureRandom(), 2048, 12));

            // RSA_GENERAL allows one key to both sign and encrypt, and the creation time is the
            // moment of generation.
            PGPKeyPair keyPair = new BcPGPKeyPair(PGPPublicKey.RSA_GENERAL, kpg.generateKeyPair(), new Date());

            // The first argument of setKeyFlags is true, so the key-flags subpacket is marked
            // critical.
            PGPSignatureSubpacketGenerator signhashgen = new PGPSignatureSubpacketGenerator();

            // Certify, sign, encrypt communications and encrypt storage
            signhashgen.setKeyFlags(true, KeyFlags.CERTIFY_OTHER | KeyFlags.SIGN_DATA | KeyFlags.ENCRYPT_COMMS
                    | KeyFlags.ENCRYPT_STORAGE);

            // Preferences for how opponent should encrypt. In order of preference:
            signhashgen.setPreferredCompressionAlgorithms(false, new int[]{CompressionAlgorithmTags.ZIP});
            // Each preference list holds a single algorithm, and these subpackets are not
            // critical.
            signhashgen.setPreferredHashAlgorithms(false, new int[]{HashAlgorithmTags.SHA256});
            signhashgen.setPreferredSymmetricAlgorithms(false, new int[]{SymmetricKeyAlgorithmTags.AES_256});
            signhashgen.setFeature(false, Features.FEATURE_MODIFICATION_DETECTION);

            PGPSignatureSubpacketGenerator enchashgen = new PGPSignatureSubpacketGenerator();

            // Encrypt communications and encrypt storage
            enchashgen.setKeyFlags(false, KeyFlags.ENCRYPT_COMMS | KeyFlags.ENCRYPT_STORAGE);

            // The ring generator uses this SHA-1 calculator for the secret key checksum, and the
            // passphrase encryptor also receives it.
            PGPDigestCalculator sha1Calc = new BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1);

            PBESecretKeyEncryptor secretKeyEncryptor = new BcPBESecretKeyEncryptorBuilder(
                    PGPEncryptedData.AES_128, sha1Calc).build(pass);

            // The self-certification is signed with the key's own algorithm over SHA-256.
            BcPGPContentSignerBuilder contentSigner = new BcPGPContentSignerBuilder(
                    keyPair.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256);

            // A positive certification binds id as the user ID; null means no unhashed subpackets
            // are added.
            PGPKeyRingGenerator keyRingGen = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, keyPair,
                    id, sha1Calc, signhashgen.generate(), null, contentSigner, secretKeyEncryptor);

            // No subkey is added, so the ring's secret key is the master key.
            return new BcPGPSecretKey(keyRingGen.generateSecretKeyRing().getSecretKey());

        } catch (Exception e) {
            // Any failure during generation surfaces as a checked CryptoException.
            throw new CryptoException(e);
        }

    }

    public PublicKey parsePublicKey(String armoredKey) {
        // getPublicKey on a public key ring returns its master key.
        return new BcPGPPublicKey(BcPGPUtils.extractPGPObject(PGPPublicKeyRing.class, armoredKey).getPublicKey());
    }

    public SecretKey parseSecretKey(String armoredKey) {
        return new BcPGPSecretKey(BcPGPUtils.extractPGPObject(PGPSecretKeyRing.class, armoredKey).getSecretKey());
    }

}
