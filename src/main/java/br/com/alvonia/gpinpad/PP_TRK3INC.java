/*
 * Text parameter 0x8043 of type A, at most 30 characters, built from a string or from a generic
 * parameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_TRK3INC extends Parameter.StringParameter {
	static final Parameter.Factory FACTORY = PP_TRK3INC::new;

	public static final int ID = 0x8043;

	static final int MAX_LEN = 30;

	PP_TRK3INC(final String data) {
		super(ID, StringType.A, -1, data);
		checkValueLength(data, 0, MAX_LEN);
	}

	PP_TRK3INC(final Parameter inputParameter) {
		super(inputParameter, ID, StringType.A, 0, MAX_LEN);
	}

}
