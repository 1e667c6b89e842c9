/*
 * Renders fingerprint bytes as space-separated upper-case hex pairs, with a double space at the
 * midpoint.
 */
package io.trbl.bcpg;

public class GpgFingerprintFormat implements FingerprintFormat {

    public String format(byte[] data) {
        String text = "";
        for (int i = 0; i < data.length; i += 2) {
            text += (i == data.length / 2 ? "  " : " ") + String.format("%02X%02X", data[i], data[i + 1]);
        }
        // Drops the leading single space.
        return text.substring(1);
    }

}
