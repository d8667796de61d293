package br.com.alvonia.gpinpad;

import java.io.IOException;

/**
 * ABECS Close the secure area.
 */
public final class CLO extends Command {
	private static final String ID = "CLO";
	private final AbecsBuffer clrdata;
	private final String message;

	/**
	 * Initializes the command CLO with the specified message.
	 * @param message The message to be displayed (optional, null is treated as empty).
	 */
	public CLO(final String message) {
		super(ID, false);
		final String msg = message == null ? "" : message;
		clrdata = new AbecsBuffer();
		clrdata.writeA(3, ID);
		// The length is always 32 because the message field is fixed at 32 characters, whatever
		// the message length.
		clrdata.writeN(3, 32L);
		clrdata.writeS(32, msg);
		this.message = msg;
	}

	@Override
	protected Response readResponse(final Connection connection) throws IOException {
		final Response rsp = super.readResponse(connection);
		// The secure state and the stored PAN attribute are cleared only after a response is read;
		// if reading throws, they remain.
		connection.setSecure(null);
		connection.attributes.remove(DWK.ATTR_WK_PAN);
		return rsp;
	}

	/**
	 * @return The message to be displayed, empty if was not set.
	 */
	public String getMessage() {
		return message;
	}

	@Override
	protected AbecsBuffer getCLRDATA() {
		return clrdata;
	}

	@Override
	public String toString() {
		return String.format("%s { CLO_MSG: \"%s\" }", super.toString(), getMessage());
	}
}
