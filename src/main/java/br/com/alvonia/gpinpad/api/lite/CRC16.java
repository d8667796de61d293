/*
 * Computes a CRC-16 bit by bit, most significant bit first, over bytes fed to update, and keeps
 * the running value between calls so data can arrive in pieces. reset() returns to the initial
 * value 0. Results come back as a signed short, so values of 0x8000 and above are negative; mask
 * with 0xFFFF for the unsigned value.
 */
package br.com.alvonia.gpinpad.api.lite;

/**
 * Computes a CRC-16 with polynomial 0x1021 and initial value 0.
 */
public class CRC16 {
    private static final int CRC_MASK = 0x1021;
    /**
     * Always kept within 16 bits.
     */
    private int crc;

    public CRC16() {
        this.crc = 0;
    }

    public CRC16(byte[] src) {
        this(src, 0, src.length);
    }

    /**
     * Starts from the field's default of 0 and processes the given range at once.
     */
    public CRC16(byte[] src, int offset, int count) {
        this.update(src, offset, count);
    }

    public final void reset() {
        this.crc = 0;
    }

    public final short update(byte src) {
        return this.update(new byte[] { src });
    }

    public final short update(byte[] src) {
        return this.update(src, 0, src.length);
    }

    public final short update(byte[] src, int offset, int count) {
        for (int i = 0; i < count; i++) {
            // Each byte is XORed into the high 8 bits of the register before its 8 shift steps.
            int temp = (this.crc ^ ((src[i + offset] & 0xFF) << 8)) & 0xFFFF;
            for (int j = 0; j < 8; j++) {
                // When the top bit is set it is shifted out and the polynomial is XORed in; the
                // mask drops bit 16.
                if ((temp & 0x8000) != 0) {
                    temp = ((temp << 1) ^ CRC_MASK) & 0xFFFF;
                } else {
                    temp = (temp << 1) & 0xFFFF;
                }
            }
            this.crc = temp & 0xFFFF;
        }
        // The cast keeps the 16 bits, so for example a register of 0xFFFF comes back as -1.
        return (short) this.crc;
    }

    public final short get() {
        return (short) this.crc;
    }
}
