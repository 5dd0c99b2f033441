/*
 * Writes text through Base64OutputStream with each flag mix and checks the bytes that reach an
 * in-memory stream, including line breaking and the IOException messages for bad input.
 */
package com.urbanairship.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class Base64OutputStreamTest {
    /**
     * The flags are ORed together, so ENCODE | BREAK_LINES is 9.
     */
    static final int DECODE = 0, ENCODE = 1, BREAK_LINES = 8;

    @Test
    public void encodesDecodesAndRejectsBadInput() throws IOException {
        assertEquals("aGVsbG8=", through(ENCODE, "hello"));
        assertEquals("hello", through(DECODE, "aGVs\nbG8="));
        // 60 zero bytes encode to 80 characters (4 for every 3 bytes), and with BREAK_LINES a
        // newline follows the 76th.
        String zeros = new String(new byte[60], "ISO-8859-1");
        String lines = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\nAAAA";
        assertEquals(lines.replace("\n", ""), through(ENCODE, zeros));
        assertEquals(lines, through(ENCODE | BREAK_LINES, zeros));
        assertEquals(zeros, through(DECODE, lines));
        rejects("aGV*", "Invalid character in Base64 data.");
        // Six characters are not a whole group of four, hence the padding error.
        rejects("aGVsbG", "Base64 input not properly padded.");
    }

    private static String through(int flags, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Base64OutputStream stream = new Base64OutputStream(bytes, flags);
        // ISO-8859-1 maps each char to one byte and back, so byte 0 and every other value survive
        // the round trip.
        stream.write(text.getBytes("ISO-8859-1"));
        // Output is read only after close, so whatever the stream holds back until close is
        // counted.
        stream.close();
        return bytes.toString("ISO-8859-1");
    }

    private static void rejects(String text, String message) {
        try {
            through(DECODE, text);
            fail(text);
        } catch (IOException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
