/*
 * Holds a set of application type codes, each carried as a two-digit numeric field, so the payload
 * is 1 to 10 entries of 2 bytes. The package-private constructor validates and decodes parameter
 * data received from the wire, while the public varargs constructor validates caller values and
 * encodes them. Both fill the same insertion-ordered set and expose it through a read-only view.
 */
package br.com.alvonia.gpinpad;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * <p>Application type list.</p>
 * <p>Length: 2 to 20 bytes</p>
 * <p>ID: {@value #ID}</p>
 */
public final class SPE_APPTYPE extends Parameter {

    /**
     * Parameter ID.
     */
    public static final int ID = 0x0011;

    static final int MIN_APP_TYPE = 1;
    static final int MAX_APP_TYPE = 98;

    static final Factory FACTORY = SPE_APPTYPE::new;
    final Set<Integer> typeSet;
    final Set<Integer> roTypeSet;

    SPE_APPTYPE(final Parameter param) {
        super(ID, param);

        final AbecsBuffer b = this.getParamData();

        final Buffer.State s = b.mark();

        // The bounds of 2 and 20 bytes match 1 to 10 two-digit entries, and an odd length would
        // leave half an entry.
        if (b.availableRead() < 2 || b.availableRead() > 20) {
            throw new ProtocolException("Invalid data length: %d (min: 2, max: 20)", b.availableRead());
        }

        if (b.availableRead() % 2 != 0) {
            throw new ProtocolException("Invalid data length: %d (not even)", b.availableRead());
        }

        final byte[] raw = b.readBytes();

        // Rewind after taking the validation copy so the decoding loop below starts again from the
        // first byte.
        b.reset(s);

        int invIndex;

        if ((invIndex = Utils.getInvalidIndex(raw, AbecsBuffer.RANGE_N)) != -1) {
            throw new ProtocolException("Invalid byte (0x%02x) at index %d", raw[invIndex] & 0xff, invIndex);
        }

        int i = 0;
        int appType;

        this.typeSet = new LinkedHashSet<>();

        try {
            while (b.availableRead() > 0) {
                // Each entry must fall in 1 to 98. For data "0599" the loop adds 5, then reads 99
                // and throws with entry index 1, not byte offset 2. Repeated codes in the data
                // collapse into one set element.
                if (!((appType = b.readN(2).intValue()) < MIN_APP_TYPE || appType > MAX_APP_TYPE)) {
                    this.typeSet.add(appType);
                } else {
                    throw new ProtocolException("Invalid AID (%02d) at index %d", appType, i);
                }

                ++i;
            }
        } finally {
            // Restoring the mark in finally leaves the buffer at its start even when a bad entry
            // throws, so the data can be read again.
            b.reset(s);
        }

        this.roTypeSet = Collections.unmodifiableSet(this.typeSet);
    }

    /**
     * Application type list.
     *
     * @param types not null.
     * @throws NullPointerException     if <tt>types</tt> is null.
     * @throws IllegalArgumentException if the value of <tt>types</tt> is invalid, is empty, or contains invalid values.
     */
    public SPE_APPTYPE(final int... types) {
        super(ID, 20);

        this.typeSet = new LinkedHashSet<>();

        if (types.length == 0) {
            throw new IllegalArgumentException("Missing identifiers");
        }

        int i = 0;

        for (final int type : types) {
            if (type < MIN_APP_TYPE || type > MAX_APP_TYPE) {
                throw new IllegalArgumentException(String.format("Invalid id (%d) at index %d", type, i));
            }

            // A repeated type is skipped and not written twice, and only distinct types count
            // toward the limit of 10, which keeps the encoded data within its 20 bytes.
            if (this.typeSet.add(type)) {
                if (this.typeSet.size() > 10) {
                    throw new IllegalArgumentException("Too many identifiers");
                }

                this.getParamData().writeN(2, type);
            }

            ++i;
        }

        this.roTypeSet = Collections.unmodifiableSet(this.typeSet);
    }

    /**
     * @return application type list.
     */
    public Set<Integer> getTypes() {
        return this.roTypeSet;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("[");

        int i = 0;

        for (final int id : this.typeSet) {
            if (i > 0) {
                builder.append(", ");
            }

            builder.append(id);

            ++i;
        }

        return builder.append("]").toString();
    }
}
