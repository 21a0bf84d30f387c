/*
 * Part of a small replacement written for this project, for the verificaC19 SDK
 * (it.ministerodellasalute.verificaC19sdk, not served here): the content of a decoded EU Digital
 * COVID Certificate, as HealthCertificateDecoder reads it, and the check of its COSE signature
 * with a signer's public key: ES256 (ECDSA P-256 with SHA-256, the raw r||s of COSE turned into
 * the DER the JDK takes) or PS256 (RSASSA-PSS with SHA-256), as its algorithm header says.
 */
package it.ministerodellasalute.verificaC19sdk.dcc;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class HealthCertificate {

    private static final long ALG_ES256 = -7;
    private static final long ALG_PS256 = -37;

    private final String familyName;
    private final String givenName;
    private final String dateOfBirth;
    private final Instant issuedAt;
    private final Instant expiresAt;
    private final List<Map<String, Object>> vaccinations;
    private final List<Map<String, Object>> recoveries;
    private final List<Map<String, Object>> tests;
    private final byte[] keyId;
    private final long algorithm;
    private final byte[] signature;
    private final byte[] signedData;

    HealthCertificate(String familyName, String givenName, String dateOfBirth, Instant issuedAt, Instant expiresAt,
                      List<Map<String, Object>> vaccinations, List<Map<String, Object>> recoveries,
                      List<Map<String, Object>> tests, byte[] keyId, long algorithm, byte[] signature,
                      byte[] signedData) {
        this.familyName = familyName;
        this.givenName = givenName;
        this.dateOfBirth = dateOfBirth;
        this.issuedAt = issuedAt;
        this.expiresAt = expiresAt;
        this.vaccinations = Collections.unmodifiableList(vaccinations);
        this.recoveries = Collections.unmodifiableList(recoveries);
        this.tests = Collections.unmodifiableList(tests);
        this.keyId = keyId;
        this.algorithm = algorithm;
        this.signature = signature;
        this.signedData = signedData;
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

    /** The signer's key id (COSE header 4), or null. */
    public byte[] getKeyId() {
        return keyId;
    }

    /** True when the COSE signature is right for this public key. */
    public boolean isSignedBy(PublicKey key) {
        try {
            Signature verifier;
            byte[] encoded = signature;
            if (algorithm == ALG_ES256) {
                verifier = Signature.getInstance("SHA256withECDSA");
                encoded = der(signature);
            } else if (algorithm == ALG_PS256) {
                verifier = Signature.getInstance("RSASSA-PSS");
                verifier.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
            } else {
                return false;
            }
            verifier.initVerify(key);
            verifier.update(signedData);
            return verifier.verify(encoded);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /** ECDSA's raw r||s as the DER SEQUENCE of two INTEGERs. */
    private static byte[] der(byte[] raw) {
        byte[] r = new BigInteger(1, Arrays.copyOfRange(raw, 0, raw.length / 2)).toByteArray();
        byte[] s = new BigInteger(1, Arrays.copyOfRange(raw, raw.length / 2, raw.length)).toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x30);
        out.write(4 + r.length + s.length);
        out.write(0x02);
        out.write(r.length);
        out.write(r, 0, r.length);
        out.write(0x02);
        out.write(s.length);
        out.write(s, 0, s.length);
        return out.toByteArray();
    }
}
