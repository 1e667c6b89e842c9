/*
 * A checked exception that carries an underlying exception as its cause.
 */
package io.trbl.bcpg;

public class CryptoException extends Exception {

    private static final long serialVersionUID = 1L;

    public CryptoException(Exception e) {
        super(e);
    }

}
