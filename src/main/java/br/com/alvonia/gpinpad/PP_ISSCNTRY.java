/*
 * Holds a numeric code of exactly three digits, 0 to 999, either written from an int or read from
 * a received parameter whose data must be exactly 3 long. Equality and hashing use the code alone.
 */
package br.com.alvonia.gpinpad;

import java.util.Objects;

public final class PP_ISSCNTRY extends Parameter {

    public static final int ID = 0x805c;

    final int code;

    static final Factory FACTORY = PP_ISSCNTRY::new;

    PP_ISSCNTRY(Parameter p) {
        super(PP_ISSCNTRY.ID, p);
        AbecsBuffer b = this.getParamData();
        // The position is restored in finally after readN, so later reads of the buffer start
        // where they did before.
        Buffer.State oldState = b.mark();
        if (b.availableRead() != 3)
            throw new ProtocolException("Invalid data length: %d (expected: 3)", b.availableRead());
        try {
            this.code = b.readN(3).intValue();
        } finally {
            b.reset(oldState);
        }
    }

    PP_ISSCNTRY(int code) {
        super(PP_ISSCNTRY.ID, 3);
        // The range matches the three digits written by writeN; 1000 would need four.
        if (code < 0 || code > 999)
            throw new IllegalArgumentException(String.format("Invalid code: %d (min: 0, max: 999)", code));
        this.getParamData().writeN(3, code);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    @Override
    public String toString() {
        // Prints without leading zeros: code 76 gives "76".
        return Integer.toString(this.code);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PP_ISSCNTRY isscy = (PP_ISSCNTRY) o;
        return code == isscy.code;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(code);
    }
}
