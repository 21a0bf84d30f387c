/*
 * Part of a small replacement written for this project, for the verificaC19 SDK
 * (it.ministerodellasalute.verificaC19sdk, not served here): the Base45 decoding (RFC 9285) that
 * the EU Digital COVID Certificate uses for the text after "HC1:".
 */
package it.ministerodellasalute.verificaC19sdk.dcc;

import java.io.ByteArrayOutputStream;

public final class Base45 {

    private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";

    private Base45() {
    }

    /**
     * Each group of three characters c, d, e stands for the number c + 45·d + 45²·e written as two
     * bytes (high byte first); a final group of two characters stands for one byte.
     *
     * @throws IllegalArgumentException for a character outside the alphabet, a lone last
     *         character or a group whose number does not fit its bytes
     */
    public static byte[] decode(String text) {
        int length = text.length();
        if (length % 3 == 1) {
            throw new IllegalArgumentException("Base45: a single character cannot stand for a byte");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(length / 3 * 2 + 1);
        for (int i = 0; i < length; i += 3) {
            int c = value(text.charAt(i));
            int d = value(text.charAt(i + 1));
            if (i + 2 < length) {
                int n = c + d * 45 + value(text.charAt(i + 2)) * 45 * 45;
                if (n > 0xFFFF) {
                    throw new IllegalArgumentException("Base45: group at " + i + " is too large");
                }
                out.write(n >> 8);
                out.write(n & 0xFF);
            } else {
                int n = c + d * 45;
                if (n > 0xFF) {
                    throw new IllegalArgumentException("Base45: last group is too large");
                }
                out.write(n);
            }
        }
        return out.toByteArray();
    }

    private static int value(char ch) {
        int v = ALPHABET.indexOf(ch);
        if (v < 0) {
            throw new IllegalArgumentException("Base45: '" + ch + "' is not in the alphabet");
        }
        return v;
    }
}
