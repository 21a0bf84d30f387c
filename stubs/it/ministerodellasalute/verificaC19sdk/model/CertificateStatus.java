/*
 * Part of a small replacement written for this project, for the verificaC19 SDK
 * (it.ministerodellasalute.verificaC19sdk, not served here): the outcome of checking a scanned
 * code. The app switches on VALID, PARTIALLY_VALID and NOT_EU_DCC and passes the name through an
 * Intent extra (name() / valueOf()).
 */
package it.ministerodellasalute.verificaC19sdk.model;

public enum CertificateStatus {
    /** The certificate holds an entry that is valid now for the scan mode. */
    VALID,
    /** Valid now, but from an incomplete vaccination cycle (a first dose of a two-dose series). */
    PARTIALLY_VALID,
    /**
     * Its signer key is unknown or its signature is wrong, or its entry is expired, is a positive
     * or unknown test, or is not accepted by the scan mode.
     */
    NOT_VALID,
    /** Its entry becomes valid only later. */
    NOT_VALID_YET,
    /** The text is no EU Digital COVID Certificate. */
    NOT_EU_DCC
}
