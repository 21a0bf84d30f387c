/*
 * Part of a small replacement written for this project, for the verificaC19 SDK
 * (it.ministerodellasalute.verificaC19sdk, not served here): the holder's names, as
 * CertificateSimple.getPerson() gives them (the app reads only these two).
 */
package it.ministerodellasalute.verificaC19sdk.model;

public class CertPerson {

    private final String familyName;
    private final String givenName;

    public CertPerson(String familyName, String givenName) {
        this.familyName = familyName;
        this.givenName = givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getGivenName() {
        return givenName;
    }
}
