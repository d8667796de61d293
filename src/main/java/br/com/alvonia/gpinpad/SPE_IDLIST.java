/*
 * Holds a list of two-byte parameter identifiers, decoded from received data or encoded from
 * caller values, in an insertion-ordered set exposed read-only.
 */
package br.com.alvonia.gpinpad;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * <p>ID list.</p>
 * <p>Length: 0 to 128 bytes</p>
 * <p>ID: {@value #ID}</p>
 */
public final class SPE_IDLIST extends Parameter {

    /**
     * Parameter ID.
     */
    public static final int ID = 0x0001;

    private static final int MAX_PARAMS = 64;

    static final Factory FACTORY = SPE_IDLIST::new;
    private final Set<Integer> idSet;
    private final Set<Integer> roIdSet;

    SPE_IDLIST(final Parameter param) {
        super(ID, param);

        final AbecsBuffer b = this.getParamData();

        final Buffer.State s = b.mark();

        // The data may be at most 128 bytes with an even count, which is 0 to 64 identifiers; an
        // empty field gives an empty set.
        if (b.availableRead() > 128 || b.availableRead() % 2 != 0) {
            throw new ProtocolException("Invalid data length: %d", b.availableRead());
        }

        try {
            this.idSet = new LinkedHashSet<>();
            // The read-only view is created before the set is filled and reflects the additions
            // made afterwards.
            this.roIdSet = Collections.unmodifiableSet(this.idSet);

            while (b.availableRead() > 0) {
                // Duplicate identifiers in the data collapse into one element.
                this.idSet.add(b.readX(2).intValue());
            }
        } finally {
            b.reset(s);
        }
    }

    public SPE_IDLIST(final int... idList) {
        super(ID, 128);

        this.idSet = new LinkedHashSet<>();
        this.roIdSet = Collections.unmodifiableSet(this.idSet);

        final AbecsBuffer b = this.getParamData();

        for (final int identifier : idList) {
            if (!(identifier < 0 || identifier > 0xffff)) {
                // Repeats are neither stored nor written again, and only distinct identifiers
                // count toward the limit of 64.
                if (this.idSet.add(identifier)) {
                    if (this.idSet.size() > MAX_PARAMS) {
                        throw new ProtocolException("Maximum number of ID's exceeded");
                    }

                    b.writeX(2, (short) identifier);
                }
            } else {
                throw new ProtocolException(String.format("Invalid ID: 0x%04x", identifier));
            }
        }
    }

    /**
     * @return ID list.
     */
    public Set<Integer> getIdSet() {
        return this.roIdSet;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();

        int i = 0;

        for (final int id : this.idSet) {
            if (i > 0) {
                builder.append(", ");
            }

            // Each identifier prints as four hex digits, so identifiers 1 and 17 give "0x0001,
            // 0x0011".
            builder.append(String.format("0x%04x", id));

            ++i;
        }

        return builder.toString();
    }
}
