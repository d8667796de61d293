/*
 * Static helpers that convert byte arrays to and from hex, BCD and integers, plus a whole-file
 * read with a size cap.
 */
package br.com.alvonia.epwp.util;

import java.io.File;
import java.io.FileInputStream;

public class Utils {

    /**
     * Expects two hex digits per byte, so "1F2C" gives bytes 1F 2C.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static long byteArrayToBcd(byte[] nibbles) {
        return byteArrayToBcd(nibbles, 0, nibbles.length);
    }

    public static long byteArrayToBcd(byte[] nibbles, int Start, int Length) {
        long value = 0;
        for (int i = Start; i < Start + Length; i++) {
            // Example: bytes 12 34 give 12*100 + 34 = 1234; a nibble above 9 is added without a
            // check, so 0x1A gives 1*10 + 10 = 20.
            value = value * 100 + ((nibbles[i] & 0xf0) >> 4) * 10 + (nibbles[i] & 0xf);
        }
        return value;
    }

    public static int byteArrayToInt(byte[] b) {
        int val = 0;
        // Read big-endian, and the int wraps around past four bytes.
        for (byte aB : b) val = val * 256 + (aB & 0xFF);
        return val;
    }

    public static String byteArrayToHexString(byte[] nibbles, int nbBytes) {
        return byteArrayToHexString(nibbles, 0, nbBytes);
    }

    public static String byteArrayToHexString(byte[] nibbles) {
        if(null == nibbles) return "null";
        return byteArrayToHexString(nibbles, 0, nibbles.length);
    }

    public static String byteArrayToHexString(byte[] nibbles, int start, int nbBytes) {
        StringBuilder result = new StringBuilder();
        for (int i = start; i < start + nbBytes; ++i) {
            result.append(String.format("", nibbles[i]));
        }
        return result.toString();
    }

    /**
     * Little-endian: 0x01020304 gives bytes 04 03 02 01.
     */
    public static byte[] int2Bytes(int ival) {
        byte[] bval = new byte[4];
        bval[3] = (byte) (ival >> 24 & 0xff);
        bval[2] = (byte) (ival >> 16 & 0xff);
        bval[1] = (byte) (ival >> 8 & 0xff);
        bval[0] = (byte) (ival & 0xff);
        return bval;
    }

    public static byte[] read(File file, int maxFileLength) {
        // file.length() is 0 for a missing file; that file then fails to open, and the method
        // returns null.
        if (file.length() > maxFileLength)
            return null;

        byte[] data = new byte[(int) file.length()];
        try {
            try (FileInputStream fis = new FileInputStream(file)) {
                if(fis.read(data) == -1) {
                    return null;
                }
            }
        } catch (Exception e) {
            // An error while opening or reading also returns null rather than throwing.
            return null;
        }

        return data;
    }
}
