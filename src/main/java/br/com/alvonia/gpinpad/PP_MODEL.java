/*
 * Text parameter 0x8003 of type A, at most 20 characters, built from a string or converted from a
 * generic parameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_MODEL extends Parameter.StringParameter {
	static final Parameter.Factory FACTORY = PP_MODEL::new;
    static final int MAX_LEN = 20;
    public static final int ID = 0x8003;

    PP_MODEL(final String stringData) {
        super(ID, StringType.A, -1, stringData);
        checkValueLength(stringData, 0, MAX_LEN);
    }

    PP_MODEL(Parameter inputParameter) {
        super(inputParameter, ID, StringType.A, 0, MAX_LEN);
    }

}
