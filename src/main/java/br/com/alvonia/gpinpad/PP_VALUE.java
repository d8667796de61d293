/*
 * Text parameter 0x804d of type A, at most 32 characters, built from a string or converted from a
 * generic parameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_VALUE extends Parameter.StringParameter {
	static final Parameter.Factory FACTORY = PP_VALUE::new;

	public static final int ID = 0x804d;

	static final int MAX_LEN = 32;

	PP_VALUE(final String value) {
		super(ID, StringType.A, -1, value);
		checkValueLength(value, 0, MAX_LEN);
	}

	PP_VALUE(final Parameter inputParameter) {
		super(inputParameter, ID, StringType.A, 0, PP_VALUE.MAX_LEN);
	}

}
