/*
 * Represents an event reported as a two-character code, mapped to a Type when the code is known.
 * One constructor writes a Type's code into a new buffer of size 2; the other reads the code from
 * a received parameter without moving its buffer position. The raw code is kept, so codes with no
 * matching Type still parse and print.
 */
package br.com.alvonia.gpinpad;

import java.util.HashMap;
import java.util.Map;

public final class PP_EVENT extends Parameter {

    public enum Type {
        KEY_ENTER("00"),
        KEY_UP("02"),
        KEY_DOWN("03"),
        KEY_F1("04"),
        KEY_F2("05"),
        KEY_F3("06"),
        KEY_F4("07"),
        KEY_CLEAR("08"),
        KEY_CANCEL("13"),
        MAGSTRIPE("90"),
        ICC_REMOVE("91"),
        ICC_INSERT("92"),
        CTLS_NOT_DETECTED("93"),
        CTLS_DETECTED("94");

        /**
         * Filled once in the static block; getInstance returns null for codes not listed, such as
         * "01".
         */
        private static final Map<String, Type> MAP = new HashMap<>();

        static {
            for (Type type : Type.values()) {
                MAP.put(type.code, type);
            }
        }

        static Type getInstance(String typeCode) {
            return MAP.get(typeCode);
        }

        private final String code;

        Type(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return this.name();
        }

    }

    public static final int ID = 0x8040;

    static final Factory FACTORY = PP_EVENT::new;

    /**
     * Raw code as written or read, kept even when no Type matches it.
     */
    private final String typeCode;

    PP_EVENT(Type type) {
        super(PP_EVENT.ID, 2);
        if (type == null)
            throw new IllegalArgumentException("Type cannot be null");
        this.getParamData().writeA(2, type.code);
        this.typeCode = type.code;
    }

    PP_EVENT(Parameter p) {
        super(PP_EVENT.ID, p);
        AbecsBuffer b = this.getParamData();
        // Mark before reading and reset in finally, so the read position is unchanged afterwards
        // even if readA throws.
        Buffer.State oldState = b.mark();
        try {
            this.typeCode = b.readA(2);
        } finally {
            b.reset(oldState);
        }
    }

    public Type getType() {
        return Type.getInstance(this.typeCode);
    }

    public String getTypeCode() {
        return this.typeCode;
    }

    @Override
    public String toString() {
        // Prints the code plus the Type name when known, e.g. "92 (ICC_INSERT)", or just "01"
        // otherwise.
        Type type = Type.getInstance(this.typeCode);
        return String.format("%s%s",
                this.typeCode,
                type == null ? "" : String.format(" (%s)",type.name()));
    }

}
