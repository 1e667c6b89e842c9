/*
 * The common contract for keys that can export themselves as ASCII-armored text.
 */
package io.trbl.bcpg;

public interface Key {

    String toArmoredString();
}
