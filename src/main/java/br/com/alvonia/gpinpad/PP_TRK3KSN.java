/*
 * KSN parameter 0x8049, built from raw bytes or from a generic parameter through KsnParameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_TRK3KSN extends Parameter.KsnParameter {
	static final Parameter.Factory FACTORY = PP_TRK3KSN::new;

	public static final int ID = 0x8049;

	PP_TRK3KSN(final byte[] data) {
		super(ID, data);
	}

	PP_TRK3KSN(final Parameter inputParameter) {
		super(ID, inputParameter);
	}

}
