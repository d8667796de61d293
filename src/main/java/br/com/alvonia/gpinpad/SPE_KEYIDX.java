package br.com.alvonia.gpinpad;

/**
 * <p>Encryption Keys index.</p>
 * <p>Length: 2 bytes</p>
 * <p>ID: {@value #ID}</p>
 */
public final class SPE_KEYIDX extends Parameter {

    /**
     * Parameter ID.
     */
    public static final int ID = 0x0009;

    static final Factory FACTORY = SPE_KEYIDX::new;
    private final int index;

    SPE_KEYIDX(final Parameter param) {
        super(ID, param);

        final AbecsBuffer b = this.getParamData();

        final Buffer.State s = b.mark();

        try {
            // The index is parsed from a two-character numeric field. No range check is applied to
            // the received value here.
            this.index = b.readN(2).intValue();
        } finally {
            b.reset(s);
        }
    }

    /**
     * @param index key index (0-99).
     * @throws IndexOutOfBoundsException if <tt>index</tt> is invalid.
     */
    public SPE_KEYIDX(final int index) {
        super(ID, 2);

        // Invalid values throw IndexOutOfBoundsException, not IllegalArgumentException. The 0 to
        // 99 range is what fits the two-digit field written below.
        if (index < 0 || index > 99) {
            throw new IndexOutOfBoundsException(String.format("Invalid index: %d (min: 0, max: 99)", index));
        }

        this.getParamData().writeN(2, index);

        this.index = index;
    }

    /**
     * @return key index.
     */
    public int getIndex() {
        return this.index;
    }

    @Override
    public String toString() {
        return Integer.toString(this.index);
    }
}
