/*
 * Text parameter 0x8002 of type A, at most 32 characters; the parse constructor passes an extra
 * false flag to StringParameter, which the sibling text parameters do not.
 */
package br.com.alvonia.gpinpad;

public final class PP_PARTNBR extends Parameter.StringParameter {
	static final Parameter.Factory FACTORY = PP_PARTNBR::new;
    static final int MAX_LEN = 32;
    public static final int ID = 0x8002;

    PP_PARTNBR (final String partNumber) {
        super (ID, StringType.A, -1, partNumber);
        checkValueLength(partNumber, 0, MAX_LEN);
    }
    PP_PARTNBR (final Parameter inputParameter) {
        super (inputParameter, ID, StringType.A, 0, MAX_LEN, false);
    }

}
