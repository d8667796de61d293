/*
 * Encodes five callback options as a six-character field and keeps both the bitmask and its string
 * form. One of three constructors fills them: from a bitmask, from a caller string, or from
 * received parameter data. The static getFlags decodes the string for the last two, so characters
 * past index 3 are kept in the string but have no effect on the bitmask.
 */
package br.com.alvonia.gpinpad;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * <p>Callback application executable options.</p>
 * <p>Length: 6</p>
 * <p>ID: {@value #ID}</p>
 */
public final class SPE_CEXOPT extends Parameter {

    /**
     * Parameter ID.
     */
    public static final int ID = 0x0006;

    /**
     * Key press option.
     */
    public static final int OPT_KEY_PRESS = 0x0001;

    /**
     * Magnetic stripe reader option.
     */
    public static final int OPT_MAGSTRIPE = 0x0002;

    /**
     * ICC insertion option.
     */
    public static final int OPT_ICC_INSERT = 0x0004;

    /**
     * ICC removal option.
     */
    public static final int OPT_ICC_REMOVE = 0x0008;

    /**
     * Contactless reader option.
     */
    public static final int OPT_CTLS = 0x0010;

    static final Factory FACTORY = SPE_CEXOPT::new;
    private final int flags;
    private final String strFlags;

    static int getFlags(final String strFlags) {
        // Positions 0, 1 and 3 count as set when they are not '0', while position 2 is '1' for
        // insertion or '2' for removal; for example "101100" gives 0x01 | 0x04 | 0x10 = 0x15.
        final int flags = (strFlags.charAt(0) != '0' ? OPT_KEY_PRESS : 0)
                | (strFlags.charAt(1) != '0' ? OPT_MAGSTRIPE : 0)
                | ((strFlags.charAt(2) == '1') ? OPT_ICC_INSERT : ((strFlags.charAt(2) == '2') ? OPT_ICC_REMOVE : 0))
                | (strFlags.charAt(3) != '0' ? OPT_CTLS : 0);

        return flags;
    }

    /**
     * @param flags parameter bitmask.
     * @throws IllegalArgumentException if <tt>flags</tt> is invalid.
     */
    public SPE_CEXOPT(final int flags) {
        super(ID, 6);

        // Insertion and removal share position 2 of the string, so only one of them can be
        // encoded.
        if ((flags & OPT_ICC_INSERT) != 0 && (flags & OPT_ICC_REMOVE) != 0) {
            throw new IllegalArgumentException("Cannot set ICC insertion and ICC removal at the same time");
        }

        // The last two characters are always "00"; for OPT_MAGSTRIPE | OPT_ICC_REMOVE the string
        // is "012000".
        final String strFlags = ((flags & OPT_KEY_PRESS) != 0 ? "1" : "0")
                + ((flags & OPT_MAGSTRIPE) != 0 ? "1" : "0")
                + ((flags & OPT_ICC_INSERT) != 0 ? "1" : ((flags & OPT_ICC_REMOVE) != 0 ? "2" : "0"))
                + ((flags & OPT_CTLS) != 0 ? "1" : "0")
                + "00";
        this.getParamData().writeA(6, strFlags);
        this.flags = flags;
        this.strFlags = strFlags;
    }

    /**
     * @param strFlags parameter string flags not null, length: 6.
     * @throws NullPointerException     if <tt>strFlags</tt> is null.
     * @throws IllegalArgumentException if <tt>strFlags</tt> is invalid.
     */
    public SPE_CEXOPT(final String strFlags) {
        super(ID, 6);

        final byte[] bytesFlags = strFlags.getBytes(StandardCharsets.US_ASCII);

        if (bytesFlags.length != 6) {
            throw new IllegalArgumentException(String.format("Invalid length: %d (expected: %d)",
                    bytesFlags.length, 6));
        }

        int invIndex;

        // The bytes are stored as given and getFlags reads only the first four, so two strings
        // that differ only in the last two characters yield the same bitmask but compare unequal.
        if ((invIndex = Utils.getInvalidIndex(bytesFlags, AbecsBuffer.RANGE_A)) != -1) {
            throw new IllegalArgumentException(String.format("Invalid byte (0x%02X) at index %d",
                    bytesFlags[invIndex] & 0xff, invIndex));
        }

        this.getParamData().writeB(bytesFlags);
        this.flags = getFlags(strFlags);
        this.strFlags = strFlags;
    }

    SPE_CEXOPT(final Parameter param) {
        super(ID, param);

        final AbecsBuffer b = this.getParamData();

        // The mark is restored in finally so the parameter data can be read again from its start,
        // whether decoding succeeds or the read fails.
        final Buffer.State s = b.mark();

        try {
            final String strFlags = b.readA(6);

            this.flags = getFlags(strFlags);

            this.strFlags = strFlags;
        } finally {
            b.reset(s);
        }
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
        final SPE_CEXOPT spe_cexopt = (SPE_CEXOPT) o;
        // Equality needs both the bitmask and the string to match, the same fields hashCode
        // combines.
        return this.flags == spe_cexopt.flags && this.strFlags.equals(spe_cexopt.strFlags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.flags, this.strFlags);
    }
}
