/*
 * Converts between bytes and Base64 text one group at a time. encode3to4 packs up to three bytes
 * into four characters with '=' padding, and decode4to3 turns four characters back into up to
 * three bytes, using the table built once when the class loads.
 */
package com.urbanairship.util;

import java.io.IOException;
import java.util.Arrays;

/**
 * Base64 with the standard alphabet, one block at a time, as Base64OutputStream streams it.
 */
public class Base64 {
    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    // digit value for each 7-bit character; -1 padding, -5 white space, -9 invalid
    private static final byte[] DECODING_TABLE = new byte[128];

    static {
        // Every character starts out invalid; the loop then gives the 64 alphabet characters their
        // index, and the padding and white-space characters get their markers.
        Arrays.fill(DECODING_TABLE, (byte) -9);
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODING_TABLE[ALPHABET[i]] = (byte) i;
        }
        DECODING_TABLE['='] = -1;
        DECODING_TABLE[' '] = -5;
        DECODING_TABLE['\t'] = -5;
        DECODING_TABLE['\n'] = -5;
        DECODING_TABLE['\r'] = -5;
    }

    static byte[] decodingTable(int flags) {
        return DECODING_TABLE;
    }

    /** Encodes the first numSigBytes (1 to 3) of source into the 4 characters of b4, padded with '='. */
    static byte[] encode3to4(byte[] b4, byte[] source, int numSigBytes, int flags) {
        // Worked example: bytes 0x4D 0x61 0x6E make bits 0x4D616E, which split into the 6-bit
        // indices 19, 22, 5 and 46, giving "TWFu". The single byte 0x4D gives 19 and 16 and then
        // padding, "TQ==". The & 0xff stops a negative byte from spreading sign bits into the
        // higher digits.
        int bits = (source[0] & 0xff) << 16;
        if (numSigBytes > 1) {
            bits |= (source[1] & 0xff) << 8;
        }
        if (numSigBytes > 2) {
            bits |= source[2] & 0xff;
        }
        b4[0] = ALPHABET[bits >>> 18];
        b4[1] = ALPHABET[(bits >>> 12) & 0x3f];
        b4[2] = numSigBytes > 1 ? ALPHABET[(bits >>> 6) & 0x3f] : (byte) '=';
        b4[3] = numSigBytes > 2 ? ALPHABET[bits & 0x3f] : (byte) '=';
        return b4;
    }

    /** Decodes 4 characters of source into destination; returns the number of bytes (1 to 3). */
    static int decode4to3(byte[] source, int srcOffset, byte[] destination, int destOffset, int flags)
            throws IOException {
        byte[] table = decodingTable(flags);
        // The first two characters must be digits, because even one byte needs two characters.
        if (source[srcOffset] == '=' || source[srcOffset + 1] == '=') {
            throw new IOException("Misplaced padding in Base64 data.");
        }
        // Masking with 0x7f keeps the index inside the 128-entry table. For "TQ==" this gives 19
        // << 18 | 16 << 12, whose top byte is 0x4D, and the method returns 1.
        int bits = table[source[srcOffset] & 0x7f] << 18 | table[source[srcOffset + 1] & 0x7f] << 12;
        destination[destOffset] = (byte) (bits >>> 16);
        if (source[srcOffset + 2] == '=') {
            return 1;
        }
        bits |= table[source[srcOffset + 2] & 0x7f] << 6;
        destination[destOffset + 1] = (byte) (bits >>> 8);
        if (source[srcOffset + 3] == '=') {
            return 2;
        }
        bits |= table[source[srcOffset + 3] & 0x7f];
        destination[destOffset + 2] = (byte) bits;
        return 3;
    }
}
