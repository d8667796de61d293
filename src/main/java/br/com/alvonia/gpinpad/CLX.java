package br.com.alvonia.gpinpad;

import java.io.IOException;

/**
 * ABECS Close the secure area.
 */
public final class CLX extends Command {
	private static final String ID = "CLX";
	private SPE_DSPMSG dspMsg;
	private SPE_MFNAME mfname;
	private AbecsBuffer clrdata;

	public CLX() {
		super(ID, false);
	}

	/**
	 * Sets the display message (SPE_DSPMSG).
	 * @param dspMsg The display message.
	 * @return This object (CLX).
	 * @throws IllegalStateException Thrown if the command is already built or the SPE_DSPMSG was already set.
	 */
	public CLX setDspMsg(final String dspMsg) throws IllegalStateException {
		// CLRDATA is built once and cached, so changes after building would never be sent; that is
		// why they are rejected.
		if (clrdata != null)
			throw new IllegalStateException("Command already built");
		// Each parameter may be set only once.
		if (this.dspMsg != null)
			throw new IllegalStateException("SPE_DSPMSG already set");
		this.dspMsg = new SPE_DSPMSG(dspMsg);
		return this;
	}

	/**
	 * @return The display message (SPE_DSPMSG).
	 */
	public String getDspMsg() {
		return dspMsg == null ? null : dspMsg.toString();
	}

	/**
	 * Sets the SPE_MFNAME parameter.
	 * @param mfname The SPE_MFNAME value.
	 * @return This object (CLX).
	 * @throws IllegalStateException Thrown if the command is already built or the SPE_MFNAME was already set.
	 */
	public CLX setMfname(final String mfname) throws IllegalStateException {
		if (clrdata != null)
			throw new IllegalStateException("Command already built");
		if (this.mfname != null)
			throw new IllegalStateException("SPE_MFNAME already set");
		this.mfname = new SPE_MFNAME(mfname);
		return this;
	}

	/**
	 * @return The SPE_MFNAME value.
	 */
	public String getMfname() {
		return mfname == null ? null : mfname.toString();
	}

	@Override
	protected AbecsBuffer getCLRDATA() {
		// Built lazily on first use and reused afterwards. Unset parameters are omitted, and
		// SPE_DSPMSG is always added before SPE_MFNAME.
		if (clrdata == null) {
			final AbecsBuilder builder = new AbecsBuilder(ID);
			if (dspMsg != null)
				builder.addParameter(dspMsg);
			if (mfname != null)
				builder.addParameter(mfname);
			clrdata = builder.build();
		}
		return clrdata;
	}

	@Override
	protected Response readResponse(final Connection connection) throws IOException {
		final Response rsp = super.readResponse(connection);
		// As in CLO, the secure state and the PAN attribute are cleared only after a response has
		// been read.
		connection.setSecure(null);
		connection.attributes.remove(DWK.ATTR_WK_PAN);
		return rsp;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(super.toString());
		if (mfname != null || dspMsg != null) {
			sb.append(" { ");
			if (dspMsg != null)
				sb.append(String.format("SPE_DSPMSG: \"%s\"", dspMsg));
			if (mfname != null)
				sb.append(dspMsg != null ? ", " : "").append(String.format("SPE_MFNAME: \"%s\"", mfname));
			sb.append(" } ");
		}
		return sb.toString();
	}
}
