/*
 * Test helpers: bytes keeps the low eight bits of each int, and tlv joins its parts into a value
 * and puts a tag and a length in front.
 */
package br.com.alvonia.epwp.util;

import java.io.ByteArrayOutputStream;

/** Builds BER-TLV bytes for the tests: one- or two-byte tags, short or one-byte long form lengths. */
final class Tlvs {

    private Tlvs() {
    }

    static byte[] tlv(int tag, byte[]... parts) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (byte[] part : parts)
            value.write(part, 0, part.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A tag above 0xFF is written high byte first; write(int) keeps only the low eight bits.
        if (tag > 0xFF)
            out.write(tag >> 8);
        out.write(tag);
        // A value of 128 to 255 bytes gets the 0x81 marker before its size byte.
        if (value.size() > 127)
            out.write(0x81);
        out.write(value.size());
        out.write(value.toByteArray(), 0, value.size());
        return out.toByteArray();
    }

    static byte[] bytes(int... values) {
        byte[] ret = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            ret[i] = (byte) values[i];
        return ret;
    }
}
