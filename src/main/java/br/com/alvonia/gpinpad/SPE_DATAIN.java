package br.com.alvonia.gpinpad;

/**
 * <p>User data.</p>
 * <p>Length: 0 to {@value SPE_DATAIN#MAX_LEN} bytes</p>
 * <p>ID: {@value #ID}</p>
 */
public final class SPE_DATAIN extends Parameter.RawDataParameter {

    /**
     * Parameter ID.
     */
    public static final int ID = 0x000F;
    /**
     * Upper bound on user data size. Zero-length data is allowed.
     */
    private static final int MAX_LEN = 995;

    static final Factory FACTORY = SPE_DATAIN::new;

    SPE_DATAIN(final Parameter param) {
        super(ID, param, 0, MAX_LEN);
    }

    /**
     * @param data   maybe null.
     * @param offset subset start offset.
     * @param length bytes length.
     */
    public SPE_DATAIN(final byte[] data, final int offset, final int length) {
        super(ID, data, offset, length, 0, MAX_LEN);
    }

    /**
     * @param data maybe null.
     */
    public SPE_DATAIN(final byte[] data) {
        // A null array is passed on with length -1 instead of being dereferenced.
        this(data, 0, data == null ? -1 : data.length);
    }
}
