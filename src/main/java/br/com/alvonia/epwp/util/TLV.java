/*
 * Splits BER-style tag-length-value bytes into records, each holding its raw tag bytes, the count
 * of length bytes and a copy of the value. getTLV reads one record at an offset and uses getLength
 * for the length field. Parse and ParseToMap walk a buffer by stepping over each record's total
 * size until they reach the end.
 */
package br.com.alvonia.epwp.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TLV {
    public byte[] tag;
    /**
     * Number of bytes in the length field, not the length of the value.
     */
    public int length;
    public byte[] value;

    public static List<TLV> Parse(byte[] data) {
        List<TLV> ret = new ArrayList<>();
        for (int i = 0; i < data.length;) {
            TLV ctlv = getTLV(data, i);
            // Steps past the whole record; a truncated last record throws out of getTLV rather
            // than ending the loop.
            i += ctlv.getTotalLength();
            ret.add(ctlv);
        }
        return ret;
    }

    public static HashMap<String, byte[]> ParseToMap(byte[] data) {
        HashMap<String, byte[]> map = new HashMap<>();
        for (int i = 0; i < data.length;) {
            TLV ctlv = getTLV(data, i);
            i += ctlv.getTotalLength();
            // When a tag repeats, only its last value is kept.
            map.put(Utils.byteArrayToHexString(ctlv.tag), ctlv.value);
        }
        return map;
    }

    public int getTotalLength() {
        // Example: tag 9F06, length byte 07 and seven value bytes give 2 + 1 + 7 = 10.
        return tag.length + length + value.length;
    }

    public static TLV getTLV(byte[] data, int start) {
        TLV ret = new TLV();
        int i = start;

        // multi-byte tag: subsequent bytes follow while their high bit is set
        if ((data[i++] & 0x1F) == 0x1F)
            while ((data[i++] & 0x80) != 0);

        ret.tag = Arrays.copyOfRange(data, start, i);
        start += ret.tag.length;
        i = start;
        LengthInfo l = getLength(data, i);
        ret.length = l.lengthBytes;
        i += ret.length;
        // Rejects a value that runs past the buffer, so copyOfRange never pads the copy with
        // zeros.
        if (l.valueLength < 0 || i > data.length || l.valueLength > data.length - i)
            throw new IllegalArgumentException("TLV length exceeds available data");
        ret.value = Arrays.copyOfRange(data, i, i + l.valueLength);
        return ret;
    }

    static class LengthInfo {
        public int lengthBytes;
        public int valueLength;

        public LengthInfo() {
            lengthBytes = 0;
            valueLength = 0;
        }
    }

    public static LengthInfo getLength(byte[] data, int start) {
        LengthInfo ret = new LengthInfo();
        if ((data[start] & 0x80) == 0) {
            ret.lengthBytes = 1;
            // The high bit is clear, so the byte reads as 0 to 127.
            ret.valueLength = data[start];
        } else {
            // long form: the low nibble gives how many length bytes follow
            ret.lengthBytes = (data[start] & 0x0F) + 1;
            // Example: bytes 82 01 2C give lengthBytes 3 and a value length of 0x012C = 300.
            for (int i = 1, j = start + 1; i < ret.lengthBytes; i++, j++) {
                // Stops before the next multiply by 256 could go past Integer.MAX_VALUE.
                if (ret.valueLength > (Integer.MAX_VALUE >> 8))
                    throw new IllegalArgumentException("TLV length out of range");
                ret.valueLength *= 256;
                ret.valueLength += (data[j] & 0xFF);
            }
        }
        return ret;
    }
}
