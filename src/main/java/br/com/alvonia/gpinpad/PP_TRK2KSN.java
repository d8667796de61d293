/*
 * KSN parameter 0x8048; unlike the byte constructor, parsing also requires exactly 10 data bytes.
 */
package br.com.alvonia.gpinpad;

public final class PP_TRK2KSN extends Parameter.KsnParameter {
	static final Parameter.Factory FACTORY = PP_TRK2KSN::new;

	public static final int ID = 0x8048;

	PP_TRK2KSN(final byte[] data) {
		super(ID, data);
	}

	PP_TRK2KSN(final Parameter inputParameter) {
		super(ID, inputParameter);
		// Runs after super, so the generic conversion happens first; any length other than 10
		// throws.
		if (inputParameter.getParamData().availableRead() != 10) {
			throw new ProtocolException("Invalid KSN length: %d (expected: 10)", inputParameter.getParamData().availableRead());
		}
	}

}
