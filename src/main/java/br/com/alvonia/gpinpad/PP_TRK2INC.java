/*
 * Text parameter 0x8042 of type A, at most 30 characters, built from a string or converted from a
 * generic parameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_TRK2INC extends Parameter.StringParameter {
    public static final int ID = 0x8042;
    static final int MAX_LEN = 30;
    static final Parameter.Factory FACTORY = PP_TRK2INC::new;

    PP_TRK2INC(final String data) {
        super(ID, StringType.A, -1, data);
        checkValueLength(data, 0, MAX_LEN);
    }

    PP_TRK2INC(final Parameter inputParameter) {
        super(inputParameter, ID, StringType.A, 0, MAX_LEN);
    }

}
