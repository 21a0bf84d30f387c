/*
 * Part of a small replacement written for this project, for the verificaC19 SDK
 * (it.ministerodellasalute.verificaC19sdk, not served here): computes a CertificateStatus from a
 * decoded certificate's vaccination (v), recovery (r) or test (t) entry, the scan mode and the
 * time. The SDK took its validity periods from its settings server; without it, this class uses
 * fixed periods of its own (constants below), after the Italian rules of late 2021:
 * - mode "2G" (enhanced check) accepts vaccination and recovery only; "3G" (base) accepts tests too;
 * - vaccination, incomplete cycle (dn < sd): PARTIALLY_VALID from day 15 to day 42 after "dt";
 * - vaccination, complete cycle (dn >= sd): VALID from "dt" (from day 15 for a single dose) for
 *   270 days;
 * - recovery: VALID from "df" to "du" (both days included);
 * - test: negative result only; molecular (NAAT) 72 hours, rapid antigen 48 hours after "sc".
 * A certificate past its CWT expiry (exp) is NOT_VALID.
 */
package it.ministerodellasalute.verificaC19sdk.dcc;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Map;

import it.ministerodellasalute.verificaC19sdk.model.CertificateStatus;

public final class ValidityRules {

    public static final String MODE_BASE = "3G";
    public static final String MODE_ENHANCED = "2G";

    static final String DISEASE_COVID19 = "840539006";
    static final String TEST_RESULT_NOT_DETECTED = "260415000";
    static final String TEST_TYPE_NAAT = "LP6464-4";
    static final String TEST_TYPE_RAT = "LP217198-3";

    static final int PARTIAL_START_DAYS = 15;
    static final int PARTIAL_END_DAYS = 42;
    static final int SINGLE_DOSE_START_DAYS = 15;
    static final int COMPLETE_VALID_DAYS = 270;
    static final Duration NAAT_VALID = Duration.ofHours(72);
    static final Duration RAT_VALID = Duration.ofHours(48);

    private ValidityRules() {
    }

    public static CertificateStatus status(HealthCertificate certificate, String scanMode, Instant now, ZoneId zone) {
        if (certificate.getExpiresAt() != null && now.isAfter(certificate.getExpiresAt())) {
            return CertificateStatus.NOT_VALID;
        }
        LocalDate today = now.atZone(zone).toLocalDate();
        boolean enhanced = MODE_ENHANCED.equalsIgnoreCase(scanMode);
        if (!certificate.getVaccinations().isEmpty()) {
            return vaccination(certificate.getVaccinations().get(0), today);
        }
        if (!certificate.getRecoveries().isEmpty()) {
            return recovery(certificate.getRecoveries().get(0), today);
        }
        if (enhanced) {
            return CertificateStatus.NOT_VALID;
        }
        return test(certificate.getTests().get(0), now);
    }

    static CertificateStatus vaccination(Map<String, Object> entry, LocalDate today) {
        Long dose = number(entry.get("dn"));
        Long series = number(entry.get("sd"));
        LocalDate date = date(entry.get("dt"));
        if (!covid(entry) || dose == null || series == null || date == null || dose < 1 || series < 1) {
            return CertificateStatus.NOT_VALID;
        }
        if (dose < series) {
            return window(today, date.plusDays(PARTIAL_START_DAYS), date.plusDays(PARTIAL_END_DAYS),
                    CertificateStatus.PARTIALLY_VALID);
        }
        LocalDate start = dose == 1 ? date.plusDays(SINGLE_DOSE_START_DAYS) : date;
        return window(today, start, date.plusDays(COMPLETE_VALID_DAYS), CertificateStatus.VALID);
    }

    static CertificateStatus recovery(Map<String, Object> entry, LocalDate today) {
        LocalDate from = date(entry.get("df"));
        LocalDate until = date(entry.get("du"));
        if (!covid(entry) || from == null || until == null) {
            return CertificateStatus.NOT_VALID;
        }
        return window(today, from, until, CertificateStatus.VALID);
    }

    static CertificateStatus test(Map<String, Object> entry, Instant now) {
        Object type = entry.get("tt");
        Instant sampled = dateTime(entry.get("sc"));
        if (!covid(entry) || !TEST_RESULT_NOT_DETECTED.equals(entry.get("tr")) || sampled == null) {
            return CertificateStatus.NOT_VALID;
        }
        Duration validity;
        if (TEST_TYPE_NAAT.equals(type)) {
            validity = NAAT_VALID;
        } else if (TEST_TYPE_RAT.equals(type)) {
            validity = RAT_VALID;
        } else {
            return CertificateStatus.NOT_VALID;
        }
        if (now.isBefore(sampled)) {
            return CertificateStatus.NOT_VALID_YET;
        }
        return now.isAfter(sampled.plus(validity)) ? CertificateStatus.NOT_VALID : CertificateStatus.VALID;
    }

    private static CertificateStatus window(LocalDate today, LocalDate start, LocalDate end, CertificateStatus inside) {
        if (today.isBefore(start)) {
            return CertificateStatus.NOT_VALID_YET;
        }
        return today.isAfter(end) ? CertificateStatus.NOT_VALID : inside;
    }

    /** An entry naming another disease than COVID-19 in "tg" is not accepted; a missing "tg" is. */
    private static boolean covid(Map<String, Object> entry) {
        Object disease = entry.get("tg");
        return disease == null || DISEASE_COVID19.equals(disease);
    }

    private static Long number(Object value) {
        if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof Double) {
            return Math.round((Double) value);
        }
        return null;
    }

    /** A date "YYYY-MM-DD", also when a time follows it. */
    private static LocalDate date(Object value) {
        if (!(value instanceof String) || ((String) value).length() < 10) {
            return null;
        }
        try {
            return LocalDate.parse(((String) value).substring(0, 10));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** An ISO 8601 date and time with an offset or "Z". */
    private static Instant dateTime(Object value) {
        if (!(value instanceof String)) {
            return null;
        }
        try {
            return OffsetDateTime.parse((String) value).toInstant();
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
