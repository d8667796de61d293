package br.com.alvonia.gpinpad;

import java.util.Locale;

public final class CNG extends Command {
	private static final String ID = "CNG";
	private final String emvDat;

	/**
	 * Initializes the command CNG with the specified data.
	 * @param hexEmvDat The data to be forwarded to the EMV Kernel (it is optional and may be null).
	 * @throws IllegalArgumentException Thrown if there is some error in the specified data.
	 */
	@Deprecated
	public CNG(final String hexEmvDat) {
		super(ID, false);
		// Limited to 198 hex digits, which fits the 206-byte buffer below.
		Builder.validateH(198, hexEmvDat);
		this.emvDat = hexEmvDat != null ? hexEmvDat.toUpperCase(Locale.ROOT) : null;
	}

	/**
	 * @return The data to be forwarded to the EMV Kernel (it is optional and may be null).
	 */
	public String getEmvDat() {
		return emvDat;
	}

	@Override
	protected AbecsBuffer getCLRDATA() {
		final String tmp = emvDat == null ? "" : emvDat;
		// 206 = 3 (ID) + 3 (length) + 2 (byte count) + 198 (hex). For example, 20 hex digits are
		// sent with a length of 22 and a byte count of 10.
		return new AbecsBuffer(206)
				.writeA(3, ID)
				.writeN(3, 2 + tmp.length())
				.writeN(2, tmp.length() / 2)
				.writeH(tmp.length(), tmp);
	}

	@Override
	public String toString() {
		String tmp;
		if (emvDat == null)
			tmp = "";
		else
			tmp = emvDat;
		return String.format("%s%s", super.toString(), tmp.isEmpty() ? "" : String.format(" { CNG_EMVDAT: %s }", emvDat));
	}
}
