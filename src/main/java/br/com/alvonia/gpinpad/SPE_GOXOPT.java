/*
 * Encodes three GoOnChip options, PAN exception list, no offline approval and no PIN bypass, as a
 * five-digit numeric field, and keeps both the bitmask and its string. The int constructor builds
 * the string from the bitmask. The string constructor and the parameter-data constructor check for
 * five digits and then decode them with getFlags.
 */
package br.com.alvonia.gpinpad;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * <p>GoOnChip Executable Options.</p>
 * <p>Length: 5</p>
 * <p>ID: {@value #ID}</p>
 */
public final class SPE_GOXOPT extends Parameter {

    /**
     * Parameter ID.
     */
    public static final int ID = 0x0018;

    /**
     * PAN exception list option.
     */
    public static int OPT_PAN_EXCEPTION_LIST = 0x0001;

    /**
     * No offline approval option.
     */
    public static int OPT_NO_OFFLINE_APPROVAL = 0x0002;

    /**
     * No PIN bypass option.
     */
    public static int OPT_NO_PIN_BYPASS = 0x0004;

    static final Factory FACTORY = SPE_GOXOPT::new;

    final String strFlags;
    final int flags;

    static int getFlags(final String s) {
        // Position i maps to bit 1 << i for i in 0 to 2, and only '1' sets it; "10100" gives 0x01
        // | 0x04 = 0x05.
        return (s.charAt(0) == '1' ? OPT_PAN_EXCEPTION_LIST : 0)
                | (s.charAt(1) == '1' ? OPT_NO_OFFLINE_APPROVAL : 0)
                | (s.charAt(2) == '1' ? OPT_NO_PIN_BYPASS : 0);
    }

    /**
     * @param flags parameter bitmask.
     */
    public SPE_GOXOPT(final int flags) {
        super(ID, 5);

        // Bits other than the three options produce no character, and the two trailing digits are
        // always "00", so a bitmask of 0x06 is written as "01100".
        this.strFlags = ((OPT_PAN_EXCEPTION_LIST & flags) != 0 ? "1" : "0")
                + ((OPT_NO_OFFLINE_APPROVAL & flags) != 0 ? "1" : "0")
                + ((OPT_NO_PIN_BYPASS & flags) != 0 ? "1" : "0")
                + "00";
        this.getParamData().writeS(5, this.strFlags);

        this.flags = flags;
    }

    /**
     * @param strFlags parameter string flags not null, length: 5.
     * @throws NullPointerException     if <tt>strFlags</tt> is null.
     * @throws IllegalArgumentException if <tt>strFlags</tt> is invalid.
     */
    public SPE_GOXOPT(final String strFlags) {
        super(ID, 5);

        final byte[] bytesFlags = strFlags.getBytes(StandardCharsets.US_ASCII);

        // A character outside ASCII becomes a single replacement byte, so this count equals the
        // string length.
        if (bytesFlags.length != 5) {
            throw new IllegalArgumentException(String.format("Invalid length: %d (expected: %d)",
                    bytesFlags.length, 5));
        }

        int invIndex;

        if ((invIndex = Utils.getInvalidIndex(bytesFlags, AbecsBuffer.RANGE_N)) != -1) {
            throw new IllegalArgumentException(String.format("Invalid byte (0x%02X) at index %d",
                    bytesFlags[invIndex] & 0xff, invIndex));
        }

        this.getParamData().writeB(bytesFlags);
        this.flags = getFlags(strFlags);
        this.strFlags = strFlags;
    }

    SPE_GOXOPT(final Parameter param) {
        super(ID, param);

        final AbecsBuffer b = this.getParamData();

        final Buffer.State s = b.mark();

        // The size is checked before reading, so a short or long field fails before any bytes are
        // taken.
        if (b.availableRead() != 5) {
            throw new ProtocolException("Invalid data length: %d (expected: 5)", b.availableRead());
        }

        try {
            final byte[] bytesFlags = b.readBytes();

            if (bytesFlags.length != 5) {
                throw new ProtocolException("Invalid length: %d (expected: %d)", bytesFlags.length, 5);
            }

            int invIndex;

            // Every byte must be in the numeric range; the check runs on the copy, and the finally
            // block rewinds the buffer whether it passes or throws.
            if ((invIndex = Utils.getInvalidIndex(bytesFlags, AbecsBuffer.RANGE_N)) != -1) {
                throw new ProtocolException("Invalid char (0x%02X) at index %d", bytesFlags[invIndex] & 0xff,
                        invIndex);
            }

            this.strFlags = new String(bytesFlags, StandardCharsets.US_ASCII);
        } finally {
            b.reset(s);
        }

        // Decoding after the try means the flags come from the validated string; a received
        // "00100" yields OPT_NO_PIN_BYPASS.
        this.flags = getFlags(this.strFlags);
    }

    /**
     * @return parameter bitmask.
     */
    public int getFlags() {
        return this.flags;
    }

    /**
     * @return parameter string representing flags.
     */
    public String getStrFlags() {
        return this.strFlags;
    }

    @Override
    public String toString() {
        return this.strFlags;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;
        final SPE_GOXOPT spe_goxopt = (SPE_GOXOPT) o;
        // Both the bitmask and the string must match, the same pair hashCode combines.
        return this.flags == spe_goxopt.flags && this.strFlags.equals(spe_goxopt.strFlags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.flags, this.strFlags);
    }
}
