/*
 * Decodes a string as armored or binary OpenPGP and returns the first object of the requested
 * type. ISO-8859-1 maps each char to one byte. Read errors and a missing object both raise
 * IllegalArgumentException.
 */
package io.trbl.bcpg;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;

class BcPGPUtils {

    static <T> T extractPGPObject(Class<T> type, String input) {
        try {
            for (Object object : new BcPGPObjectFactory(
                    PGPUtil.getDecoderStream(new ByteArrayInputStream(input.getBytes("ISO-8859-1"))))) {
                if (type.isInstance(object)) {
                    return type.cast(object);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException("No " + type.getSimpleName() + " found");
    }

}
