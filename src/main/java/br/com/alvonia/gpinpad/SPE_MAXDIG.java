package br.com.alvonia.gpinpad;

/**
 * <p>Max digits for PIN input.</p>
 * <p>Length: 1 byte</p>
 * <p>ID: {@value #ID}</p>
 */
public final class SPE_MAXDIG extends Parameter {

    /**
     * Parameter ID.
     */
    public static final int ID = 0x000E;

    static final Factory FACTORY = SPE_MAXDIG::new;

    private final int maxDigits;

    SPE_MAXDIG(final Parameter param) {
        super(ID, param);

        final AbecsBuffer b = this.getParamData();

        final Buffer.State s = b.mark();

        try {
            // The value is read from a single byte and accepted without the 1 to 32 check applied
            // by the public constructor.
            this.maxDigits = b.readX(1).intValue();
        } finally {
            b.reset(s);
        }
    }

    /**
     * @throws IllegalArgumentException if the value of <tt>maxDigits</tt> exceeds the limit.
     */
    public SPE_MAXDIG(final int maxDigits) {
        super(ID, 1);

        // The count must be 1 to 32. Zero is rejected.
        if (maxDigits < 1 || maxDigits > 32) {
            throw new IllegalArgumentException(
                    String.format("Invalid maxDigits: %d (min: 1, max: 32)", maxDigits));
        }

        // The range check above keeps the value within the byte cast, so nothing is truncated.
        this.getParamData().writeX(1, (byte) maxDigits);
        this.maxDigits = maxDigits;
    }

    /**
     * @return max digits.
     */
    public int getMaxDigits() {
        return this.maxDigits;
    }

    @Override
    public String toString() {
        return Integer.toString(this.maxDigits);
    }
}
