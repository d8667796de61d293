/*
 * Text parameter 0x8052 of numeric type N, at most 19 characters, built from a string or from a
 * generic parameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_PAN extends Parameter.StringParameter {
	static final Parameter.Factory FACTORY = PP_PAN::new;
    static final int MAX_LEN = 19;
    public static final int ID = 0x8052;

    PP_PAN(final String value) {
        super (ID, StringType.N, -1, value);
        checkValueLength(value, 0, MAX_LEN);
    }
    
    PP_PAN(Parameter inputParameter) {
        super (inputParameter, ID, StringType.N, 0, MAX_LEN);
    }
}
