/*
 * Part of a small replacement written for this project, for the verificaC19 SDK
 * (it.ministerodellasalute.verificaC19sdk, not served here): the result of one verification, as
 * VerificationViewModel.getCertificate() delivers it. For NOT_EU_DCC the person and the date of
 * birth are null.
 */
package it.ministerodellasalute.verificaC19sdk.model;

import java.util.Date;

public class CertificateSimple {

    private final CertPerson person;
    private final String dateOfBirth;
    private final CertificateStatus certificateStatus;
    private final Date timeStamp;

    public CertificateSimple(CertPerson person, String dateOfBirth, CertificateStatus certificateStatus, Date timeStamp) {
        this.person = person;
        this.dateOfBirth = dateOfBirth;
        this.certificateStatus = certificateStatus;
        this.timeStamp = timeStamp;
    }

    public CertPerson getPerson() {
        return person;
    }

    /** As written in the certificate (YYYY-MM-DD, or shorter when only part of it is known). */
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public CertificateStatus getCertificateStatus() {
        return certificateStatus;
    }

    /** When the verification was made. */
    public Date getTimeStamp() {
        return timeStamp;
    }
}
