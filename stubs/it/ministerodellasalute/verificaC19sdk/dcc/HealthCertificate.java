/*
 * Part of a small replacement written for this project, for the verificaC19 SDK
 * (it.ministerodellasalute.verificaC19sdk, not served here): the content of a decoded EU Digital
 * COVID Certificate, as HealthCertificateDecoder reads it. Its signature is not checked (the
 * signer keys come from the SDK's key server, which cannot be reached).
 */
package it.ministerodellasalute.verificaC19sdk.dcc;

import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class HealthCertificate {

    private final String familyName;
    private final String givenName;
    private final String dateOfBirth;
    private final Instant issuedAt;
    private final Instant expiresAt;
    private final List<Map<String, Object>> vaccinations;
    private final List<Map<String, Object>> recoveries;
    private final List<Map<String, Object>> tests;

    HealthCertificate(String familyName, String givenName, String dateOfBirth, Instant issuedAt, Instant expiresAt,
                      List<Map<String, Object>> vaccinations, List<Map<String, Object>> recoveries,
                      List<Map<String, Object>> tests) {
        this.familyName = familyName;
        this.givenName = givenName;
        this.dateOfBirth = dateOfBirth;
        this.issuedAt = issuedAt;
        this.expiresAt = expiresAt;
        this.vaccinations = Collections.unmodifiableList(vaccinations);
        this.recoveries = Collections.unmodifiableList(recoveries);
        this.tests = Collections.unmodifiableList(tests);
    }

    /** "fn" of "nam", or its transliteration "fnt" when "fn" is absent. */
    public String getFamilyName() {
        return familyName;
    }

    /** "gn" of "nam", or its transliteration "gnt" when "gn" is absent. */
    public String getGivenName() {
        return givenName;
    }

    /** "dob" as written in the certificate: YYYY-MM-DD, YYYY-MM, YYYY or empty. */
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    /** CWT claim 6 (iat), or null. */
    public Instant getIssuedAt() {
        return issuedAt;
    }

    /** CWT claim 4 (exp), or null. */
    public Instant getExpiresAt() {
        return expiresAt;
    }

    /** The "v" entries (vaccination), each a map of the certificate's field names to values. */
    public List<Map<String, Object>> getVaccinations() {
        return vaccinations;
    }

    /** The "r" entries (recovery). */
    public List<Map<String, Object>> getRecoveries() {
        return recoveries;
    }

    /** The "t" entries (test). */
    public List<Map<String, Object>> getTests() {
        return tests;
    }
}
