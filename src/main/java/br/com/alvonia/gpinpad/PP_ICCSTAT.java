/*
 * Holds a one-digit status code and maps it to a Status when the code is 0, 1 or 2. The int
 * constructor writes the digit into a buffer of size 1; the Parameter constructor reads it back
 * and restores the buffer position. Equality and hashing depend only on the numeric code.
 */
package br.com.alvonia.gpinpad;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class PP_ICCSTAT extends Parameter {

    public static final int ID = 0x8050;

    public enum Status {
        SUCCESS(0),
        ERROR_FALLBACK(1),
        UNSUPPORTED_APP(2);
        /**
         * Built in the static block from each constant; getInstance returns null for any unmapped
         * code.
         */
        static Map<Integer, Status> MAP = new HashMap<>();
        static {
            for (Status s : Status.values()) {
                Status.MAP.put(s.code, s);
            }
        }
        public static Status getInstance(int code) {
            return Status.MAP.get(code);
        }
        final int code;
        Status(int code) {
            this.code = code;
        }
        public int getCode() {
            return this.code;
        }
        @Override
        public String toString() {
            return this.name();
        }
    }

    static final Factory FACTORY = PP_ICCSTAT::new;

    final int statusCode;

    /**
     * Accepts any digit from 0 to 9, a wider range than the three Status codes, so getStatus
     * returns null for a code such as 5.
     */
    PP_ICCSTAT(int statusCode) {
        super(PP_ICCSTAT.ID, 1);
        if (statusCode < 0 || statusCode > 9)
            throw new IllegalArgumentException(String.format("Invalid code: %d (min: 0, max: 9)", statusCode));
        this.getParamData().writeN(1, statusCode);
        this.statusCode = statusCode;
    }

    PP_ICCSTAT(Parameter p) {
        super(PP_ICCSTAT.ID, p);
        AbecsBuffer b = this.getParamData();
        Buffer.State oldState = b.mark();
        // The length check runs before the try, so any data size other than exactly 1 throws
        // ProtocolException.
        if (b.availableRead() != 1)
            throw new ProtocolException("Invalid data length: %d (expected: 1)", b.availableRead());
        try {
            this.statusCode = b.readN(1).intValue();
        } finally {
            b.reset(oldState);
        }
    }

    public Status getStatus() {
        return Status.getInstance(this.statusCode);
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    @Override
    public String toString() {
        // Prints "1 (ERROR_FALLBACK)" for code 1 and just "7" for the unmapped code 7.
        return String.format("%d%s",
                this.statusCode,
                this.getStatus() == null ? "" : String.format(" (%s)",this.getStatus().name()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PP_ICCSTAT piccs = (PP_ICCSTAT) o;
        return statusCode == piccs.statusCode;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(statusCode);
    }

}
