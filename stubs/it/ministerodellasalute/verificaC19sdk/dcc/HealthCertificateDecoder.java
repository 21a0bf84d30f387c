/*
 * Part of a small replacement written for this project, for the verificaC19 SDK
 * (it.ministerodellasalute.verificaC19sdk, not served here): reads the text of an EU Digital
 * COVID Certificate QR code. The layers, outermost first: the prefix "HC1:", Base45, zlib
 * (java.util.zip.Inflater), a COSE_Sign1 structure in CBOR (decoded with co.nstant.in:cbor)
 * whose payload is a CBOR map of CWT claims; claim -260 holds, under key 1, the certificate
 * itself (names, date of birth and its vaccination, recovery or test entries).
 * It also reads what checking the COSE signature takes: the key id (header 4) and the algorithm
 * (header 1), protected header first, the signature, and the bytes it signs (the CBOR of
 * Sig_structure ["Signature1", protected header, empty external_aad, payload]).
 */
package it.ministerodellasalute.verificaC19sdk.dcc;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import co.nstant.in.cbor.CborBuilder;
import co.nstant.in.cbor.CborDecoder;
import co.nstant.in.cbor.CborEncoder;
import co.nstant.in.cbor.CborException;
import co.nstant.in.cbor.model.AbstractFloat;
import co.nstant.in.cbor.model.Array;
import co.nstant.in.cbor.model.ByteString;
import co.nstant.in.cbor.model.DataItem;
import co.nstant.in.cbor.model.DoublePrecisionFloat;
import co.nstant.in.cbor.model.NegativeInteger;
import co.nstant.in.cbor.model.SimpleValue;
import co.nstant.in.cbor.model.UnicodeString;
import co.nstant.in.cbor.model.UnsignedInteger;

/**
 * decode() trims the text and checks its prefix, then Base45-decodes it. It inflates the bytes
 * only when their first two look like a zlib header, and otherwise parses them as CBOR as they
 * are. Inflation stops with an error past 1 MiB. Each CBOR layer becomes plain Java values, and
 * integer keys become Long, so the Long constants here find headers and claims in the resulting
 * maps. A certificate needs at least one vaccination, recovery or test entry. The signed bytes are
 * rebuilt by re-encoding Sig_structure from the protected header and payload bytes as received.
 * Bad input fails with NotADccException, while a failure to encode Sig_structure becomes
 * IllegalStateException.
 */
public final class HealthCertificateDecoder {

    public static final String PREFIX = "HC1:";

    private static final long HEADER_ALG = 1;
    private static final long HEADER_KID = 4;
    private static final long CLAIM_EXPIRES = 4;
    private static final long CLAIM_ISSUED = 6;
    private static final long CLAIM_HCERT = -260;
    private static final long HCERT_EU_DCC = 1;
    /** A zlib stream is far smaller than this; the bound only stops runaway inflation. */
    private static final int MAX_INFLATED = 1 << 20;

    private HealthCertificateDecoder() {
    }

    public static HealthCertificate decode(String text) throws NotADccException {
        if (text == null) {
            throw new NotADccException("no text");
        }
        String trimmed = text.trim();
        if (!trimmed.startsWith(PREFIX)) {
            throw new NotADccException("no " + PREFIX + " prefix");
        }
        byte[] compressed;
        try {
            compressed = Base45.decode(trimmed.substring(PREFIX.length()));
        } catch (IllegalArgumentException e) {
            throw new NotADccException(e.getMessage(), e);
        }
        byte[] cose = isZlib(compressed) ? inflate(compressed) : compressed;

        Object sign1 = cbor(cose);
        if (!(sign1 instanceof List) || ((List<?>) sign1).size() != 4) {
            throw new NotADccException("not a COSE_Sign1 structure");
        }
        List<?> parts = (List<?>) sign1;
        Object payload = parts.get(2);
        if (!(payload instanceof byte[])) {
            throw new NotADccException("COSE_Sign1 without a payload");
        }
        byte[] protectedBytes = parts.get(0) instanceof byte[] ? (byte[]) parts.get(0) : new byte[0];
        Object protectedHeader = protectedBytes.length > 0 ? cbor(protectedBytes) : null;
        Map<?, ?> header = protectedHeader instanceof Map ? (Map<?, ?>) protectedHeader : Map.of();
        Map<?, ?> unprotected = parts.get(1) instanceof Map ? (Map<?, ?>) parts.get(1) : Map.of();
        Object kid = header.containsKey(HEADER_KID) ? header.get(HEADER_KID) : unprotected.get(HEADER_KID);
        Object alg = header.containsKey(HEADER_ALG) ? header.get(HEADER_ALG) : unprotected.get(HEADER_ALG);
        Object signature = parts.get(3);
        Object claims = cbor((byte[]) payload);
        if (!(claims instanceof Map)) {
            throw new NotADccException("payload is not a CWT claims map");
        }
        Map<?, ?> claimMap = (Map<?, ?>) claims;
        Object hcert = claimMap.get(CLAIM_HCERT);
        Object dcc = hcert instanceof Map ? ((Map<?, ?>) hcert).get(HCERT_EU_DCC) : null;
        if (!(dcc instanceof Map)) {
            throw new NotADccException("no EU DCC in claim -260");
        }
        Map<?, ?> dccMap = (Map<?, ?>) dcc;
        Object nam = dccMap.get("nam");
        Map<?, ?> names = nam instanceof Map ? (Map<?, ?>) nam : Map.of();
        String family = firstText(names, "fn", "fnt");
        String given = firstText(names, "gn", "gnt");
        Object dob = dccMap.get("dob");
        List<Map<String, Object>> v = entries(dccMap.get("v"));
        List<Map<String, Object>> r = entries(dccMap.get("r"));
        List<Map<String, Object>> t = entries(dccMap.get("t"));
        if (v.isEmpty() && r.isEmpty() && t.isEmpty()) {
            throw new NotADccException("certificate without a vaccination, recovery or test entry");
        }
        return new HealthCertificate(family, given, dob instanceof String ? (String) dob : null,
                instant(claimMap.get(CLAIM_ISSUED)), instant(claimMap.get(CLAIM_EXPIRES)), v, r, t,
                kid instanceof byte[] ? (byte[]) kid : null, alg instanceof Long ? (Long) alg : 0,
                signature instanceof byte[] ? (byte[]) signature : new byte[0], sigStructure(protectedBytes, (byte[]) payload));
    }

    private static byte[] sigStructure(byte[] protectedHeader, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            new CborEncoder(out).encode(new CborBuilder().addArray()
                    .add("Signature1").add(protectedHeader).add(new byte[0]).add(payload).end().build());
        } catch (CborException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static boolean isZlib(byte[] data) {
        // CMF 0x78 (deflate, 32K window) and a header checksum that divides by 31 (RFC 1950).
        return data.length >= 2 && (data[0] & 0xFF) == 0x78 && (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) % 31 == 0;
    }

    private static byte[] inflate(byte[] data) throws NotADccException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
            byte[] buffer = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new NotADccException("truncated zlib data");
                }
                out.write(buffer, 0, n);
                if (out.size() > MAX_INFLATED) {
                    throw new NotADccException("zlib data too large");
                }
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            throw new NotADccException("bad zlib data", e);
        } finally {
            inflater.end();
        }
    }

    private static Object cbor(byte[] data) throws NotADccException {
        List<DataItem> items;
        try {
            items = CborDecoder.decode(data);
        } catch (CborException | RuntimeException e) {
            throw new NotADccException("bad CBOR", e);
        }
        if (items.isEmpty()) {
            throw new NotADccException("empty CBOR");
        }
        return toJava(items.get(0));
    }

    /** CBOR data item to plain Java: Long, String, byte[], List, Map, Double, Boolean or null. */
    private static Object toJava(DataItem item) {
        if (item instanceof UnsignedInteger || item instanceof NegativeInteger) {
            BigInteger value = ((co.nstant.in.cbor.model.Number) item).getValue();
            return value.bitLength() < 64 ? (Object) value.longValue() : value;
        } else if (item instanceof ByteString) {
            return ((ByteString) item).getBytes();
        } else if (item instanceof UnicodeString) {
            return ((UnicodeString) item).getString();
        } else if (item instanceof Array) {
            List<Object> list = new ArrayList<>();
            for (DataItem element : ((Array) item).getDataItems()) {
                if (element != co.nstant.in.cbor.model.Special.BREAK) {
                    list.add(toJava(element));
                }
            }
            return list;
        } else if (item instanceof co.nstant.in.cbor.model.Map) {
            co.nstant.in.cbor.model.Map map = (co.nstant.in.cbor.model.Map) item;
            Map<Object, Object> result = new LinkedHashMap<>();
            for (DataItem key : map.getKeys()) {
                result.put(toJava(key), toJava(map.get(key)));
            }
            return result;
        } else if (item instanceof DoublePrecisionFloat) {
            return ((DoublePrecisionFloat) item).getValue();
        } else if (item instanceof AbstractFloat) {
            return (double) ((AbstractFloat) item).getValue();
        } else if (item instanceof SimpleValue) {
            if (SimpleValue.TRUE.equals(item)) {
                return Boolean.TRUE;
            } else if (SimpleValue.FALSE.equals(item)) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> entries(Object value) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (value instanceof List) {
            for (Object element : (List<?>) value) {
                if (element instanceof Map) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) element).entrySet()) {
                        entry.put(String.valueOf(e.getKey()), e.getValue());
                    }
                    result.add(entry);
                }
            }
        }
        return result;
    }

    private static String firstText(Map<?, ?> map, String... keys) {
        for (String key : keys) {
            Object value = map.get(key);
            if (value instanceof String && !((String) value).isEmpty()) {
                return (String) value;
            }
        }
        return null;
    }

    private static Instant instant(Object seconds) {
        if (seconds instanceof Long) {
            return Instant.ofEpochSecond((Long) seconds);
        } else if (seconds instanceof Double) {
            return Instant.ofEpochMilli((long) (((Double) seconds) * 1000));
        }
        return null;
    }
}
