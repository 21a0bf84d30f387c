/*
 * Part of a small replacement written for this project, for the verificaC19 SDK
 * (it.ministerodellasalute.verificaC19sdk, not served here): thrown by HealthCertificateDecoder
 * for text that is no EU Digital COVID Certificate.
 */
package it.ministerodellasalute.verificaC19sdk.dcc;

public class NotADccException extends Exception {

    public NotADccException(String message) {
        super(message);
    }

    public NotADccException(String message, Throwable cause) {
        super(message, cause);
    }
}
