/*
 * Encodes two options, contactless reading and hiding the transaction value, as a five-digit
 * numeric field, and keeps both the bitmask and the string. The int constructor turns a bitmask
 * into the string. The string and parameter-data constructors validate the characters and derive
 * the bitmask with getFlags.
 */
package br.com.alvonia.gpinpad;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * <p>Callback application executable options.</p>
 * <p>Length: 5</p>
 * <p>ID: {@value #ID}</p>
 */
public final class SPE_GCXOPT extends Parameter {

    /**
     * Parameter ID.
     */
    public static final int ID = 0x0017;

    /**
     * Contactless reader option.
     */
    public static int OPT_CTLS = 0x0001;

    /**
     * Hide transaction value option.
     */
    public static int OPT_HIDE_TRANSACTION_VALUE = 0x0002;

    static final Factory FACTORY = SPE_GCXOPT::new;

    final String strFlags;

    final int flags;

    static int getFlags(final String s) {
        // Only the character '1' sets a bit, so any other digit in positions 0 and 1 counts as
        // clear; "11000" gives 0x03 and "21000" gives 0x02.
        return (s.charAt(0) == '1' ? OPT_CTLS : 0) | (s.charAt(1) == '1' ? OPT_HIDE_TRANSACTION_VALUE : 0);
    }

    /**
     * @param flags parameter bitmask.
     */
    public SPE_GCXOPT(final int flags) {
        super(ID, 5);

        // The last three digits are always "000"; a bitmask of 0x02 becomes "01000".
        this.strFlags = ((OPT_CTLS & flags) != 0 ? "1" : "0")
                + ((OPT_HIDE_TRANSACTION_VALUE & flags) != 0 ? "1" : "0")
                + "000";
        this.getParamData().writeS(5, this.strFlags);

        this.flags = flags;
    }

    /**
     * @param strFlags parameter string flags not null, length: 5.
     * @throws NullPointerException     if <tt>strFlags</tt> is null.
     * @throws IllegalArgumentException if <tt>strFlags</tt> is invalid.
     */
    public SPE_GCXOPT(final String strFlags) {
        super(ID, 5);

        final byte[] bytesFlags = strFlags.getBytes(StandardCharsets.US_ASCII);

        if (bytesFlags.length != 5) {
            throw new IllegalArgumentException(String.format("Invalid length: %d (expected: %d)",
                    bytesFlags.length, 5));
        }

        int invIndex;

        // Each byte must be in the numeric range, and the string is stored as given, so digits
        // after position 1 stay in the field even though they add no flags.
        if ((invIndex = Utils.getInvalidIndex(bytesFlags, AbecsBuffer.RANGE_N)) != -1) {
            throw new IllegalArgumentException(String.format("Invalid byte (0x%02X) at index %d",
                    bytesFlags[invIndex] & 0xff, invIndex));
        }

        this.getParamData().writeB(bytesFlags);
        this.flags = getFlags(strFlags);
        this.strFlags = strFlags;
    }

    SPE_GCXOPT(final Parameter param) {
        super(ID, param);

        final AbecsBuffer b = this.getParamData();

        // The finally block rewinds to this mark after reading all five bytes or failing on a bad
        // one, so the data stays readable from the start.
        final Buffer.State s = b.mark();

        if (b.availableRead() != 5) {
            throw new ProtocolException("Invalid data length: %d (expected: 5)", b.availableRead());
        }

        try {
            final byte[] bytesFlags = b.readBytes();

            if (bytesFlags.length != 5) {
                throw new ProtocolException("Invalid length: %d (expected: %d)", bytesFlags.length, 5);
            }

            int invIndex;

            if ((invIndex = Utils.getInvalidIndex(bytesFlags, AbecsBuffer.RANGE_N)) != -1) {
                throw new ProtocolException("Invalid char (0x%02X) at index %d", bytesFlags[invIndex] & 0xff,
                        invIndex);
            }

            this.strFlags = new String(bytesFlags, StandardCharsets.US_ASCII);
        } finally {
            b.reset(s);
        }

        // Derived from the stored string, so a received "10000" yields OPT_CTLS alone.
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
        final SPE_GCXOPT spe_gcxopt = (SPE_GCXOPT) o;
        // Both the bitmask and the string must match, the same pair hashCode combines.
        return this.flags == spe_gcxopt.flags && this.strFlags.equals(spe_gcxopt.strFlags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.flags, this.strFlags);
    }
}
