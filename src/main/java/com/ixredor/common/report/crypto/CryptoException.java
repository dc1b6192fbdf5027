/*
 * Checked exception raised for key derivation, encryption and decryption failures; from outside
 * only its message-and-cause and no-argument constructors can be called.
 */
package com.ixredor.common.report.crypto;

public final class CryptoException extends Exception {

    public CryptoException(String message, Throwable cause) {
	super(message, cause);
    }

    private CryptoException(String message) {
	super(message);
    }

    private CryptoException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace ) {
	super(message, cause, enableSuppression, writableStackTrace );
    }

    private CryptoException(Throwable cause) {
	super(cause);
    }

    public CryptoException() {
	super();
    }
}
