package br.com.alvonia.gpinpad;

import java.io.IOException;

/**
 * Command that asks the PIN pad for digits entered by the cardholder. The optional parameters can
 * each be set once, and only before the command data has been built.
 */
public final class GCD extends Command {
	static final String ID = "GCD";
	static final int DEFAULT_TIMEOUT = -1;
	static final int DEFAULT_MIN_DIGITS = 0;
	static final int DEFAULT_MAX_DIGITS = 32;

	final SPE_MSGIDX msgidx;
	SPE_MINDIG minDig;
	SPE_MAXDIG maxDig;
	SPE_TIMEOUT timeout;

	AbecsBuffer clrdata;

	/**
	 * Create a new GCD command instance with the given message index parameter. This command uses the optionals
	 * SPE_MINDIG, SPE_MAXDIG and SPE_TIMEOUT ABECS parameters, so they must be explicitly set if desired.
	 *
	 * @param msgIdx The ABECS SPE_MSGIDX parameter.
	 */
	public GCD(int msgIdx) {
		super(ID, true);
		this.msgidx = new SPE_MSGIDX(msgIdx);
	}

	/**
	 * Get the ABECS SPE_MSGIDX property.
	 *
	 * @return The value (message index).
	 */
	public int getMsgIdx() {
		return msgidx.getMsgIndex();
	}

	/**
	 * Get the ABECS SPE_MINDIG property.
	 *
	 * @return The minimum digits value.
	 */
	public int getMinDigits() {
		// When SPE_MINDIG is not set, this returns the default of 0, but nothing is sent for it.
		return this.minDig == null ? DEFAULT_MIN_DIGITS : this.minDig.getMinDigits();
	}

	/**
	 * Set the ABECS SPE_MINDIG property.
	 *
	 * This is an optional property. If set, it must be less than or equal to {@link #getMaxDigits()}.
	 *
	 * @param minDigits The minimum digits value.
	 *
	 * @return This instance.
	 *
	 * @throws IllegalStateException If this command was built, or this property is already set.
	 * @throws IllegalArgumentException If {@code minDigits} is an invalid value.
	 */
	public GCD setMinDigits(int minDigits) throws IllegalStateException {
		// A non-null clrdata means getCLRDATA() already ran and cached the encoded data, so later
		// changes would not reach the wire.
		if (this.clrdata != null) {
			throw new IllegalStateException("Command already built");
		} else if (this.minDig != null) {
			throw new IllegalStateException("Property already set");
		} else {
			this.minDig = new SPE_MINDIG(minDigits);
			return this;
		}
	}

	/**
	 * Get the ABECS SPE_MAXDIG property.
	 *
	 * @return The maximum digits value.
	 */
	public int getMaxDigits() {
		// When SPE_MAXDIG is not set, this returns the default of 32, but nothing is sent for it.
		return this.maxDig == null ? DEFAULT_MAX_DIGITS : this.maxDig.getMaxDigits();
	}

	/**
	 * Set the ABECS SPE_MAXDIG property.
	 *
	 * This is an optional property. If set, it must be greater than or equal to {@link #getMinDigits()}.
	 *
	 * @param maxDigits The maximum digits value.
	 *
	 * @return This instance.
	 *
	 * @throws IllegalStateException If this command was built, or this property is already set.
	 * @throws IllegalArgumentException If {@code maxDigits} is an invalid value.
	 */
	public GCD setMaxDigits(int maxDigits) throws IllegalStateException {
		if (this.clrdata != null) {
			throw new IllegalStateException("Command already built");
		} else if (this.maxDig != null) {
			throw new IllegalStateException("Property already set");
		} else {
			this.maxDig = new SPE_MAXDIG(maxDigits);
			return this;
		}
	}

	/**
	 * Get the ABECS SPE_TIMEOUT property.
	 *
	 * @return The timeout value, or {@code -1} if not set.
	 */
	public int getTimeout() {
		// When SPE_TIMEOUT is not set, this returns -1, and no SPE_TIMEOUT parameter is sent.
		return this.timeout == null ? DEFAULT_TIMEOUT : this.timeout.getTimeout();
	}

	/**
	 * Set the ABECS SPE_TIMEOUT property.
	 *
	 * This is an optional property.
	 *
	 * @param timeout The timeout value.
	 *
	 * @return This instance.
	 *
	 * @throws IllegalStateException If this command was built, or this property is already set.
	 * @throws IllegalArgumentException If {@code timeout} is an invalid value.
	 */
	public GCD setTimeout(int timeout) throws IllegalStateException {
		if (this.clrdata != null) {
			throw new IllegalStateException("Command already built");
		} else if (this.timeout != null) {
			throw new IllegalStateException("Property already set");
		} else {
			this.timeout = new SPE_TIMEOUT(timeout);
			return this;
		}
	}

	@Override
	public Response send(Connection conn) throws IOException {
		return (Response) super.send(conn);
	}

	@Override
	protected AbecsBuffer getCLRDATA() {
		// The data is built once and cached; later calls return the same buffer.
		if (this.clrdata == null) {
			// SPE_MSGIDX is always first; each optional parameter is added only when set, in a
			// fixed order.
			AbecsBuilder builder = new AbecsBuilder(ID).addParameter(this.msgidx);

			if (this.minDig != null) {
				builder.addParameter(this.minDig);
			}

			if (this.maxDig != null) {
				builder.addParameter(this.maxDig);
			}

			if (this.timeout != null) {
				builder.addParameter(this.timeout);
			}

			// The range is checked only when both limits were set. A single limit is never
			// compared with the other's default, so a minimum of 40 with no maximum passes. On
			// failure clrdata stays null, but the set limits cannot be replaced.
			if (this.maxDig != null && this.minDig != null && this.maxDig.getMaxDigits() < minDig.getMinDigits()) {
				throw new IllegalStateException("SPE_MAXDIG < SPE_MINDIG");
			}

			this.clrdata = builder.build();
		}

		return this.clrdata;
	}

	@Override
	public Response readResponse(Connection conn) throws IOException {
		br.com.alvonia.gpinpad.Response resp = super.readResponse(conn);
		// A null generic response is passed through as null, not wrapped.
		return resp == null ? null : new Response(resp);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());

		sb.append(" { SPE_MSGIDX: ").append(this.msgidx);
		sb.append(", SPE_MINDIG: ").append(this.minDig == null ? "(undefined)" : this.minDig);
		sb.append(", SPE_MAXDIG: ").append(this.maxDig == null ? "(undefined)" : this.maxDig);
		sb.append(", SPE_TIMEOUT: ").append(this.timeout == null ? "(undefined)" : this.timeout);
		sb.append(" }");

		return sb.toString();
	}

	/**
	 * Response for the {@link GCD} ABECS command.
	 *
	 */
	public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse {
		final String value;
		final String notificationMessage;

		/**
		 * The value is filled only for a GCD reply with status OK, and the message only for an NTM
		 * reply. Any other reply leaves both null.
		 */
		Response(br.com.alvonia.gpinpad.Response genericResp) {
			super(genericResp);

			String value = null;
			String notifMsg = null;

			if (genericResp.getId().equals(ID) && getStatusCode() == Status.OK.getCode()) {
				// The cast assumes the parameter under this tag is a PP_VALUE. If it is absent,
				// value stays null.
				PP_VALUE ppval = (PP_VALUE) getFirstParameter(32845);

				if (ppval != null) {
					value = ppval.toString();
				}
			} else if (genericResp.getId().equals("NTM")) {
				// The cast assumes an NTM reply always arrives as a Notification instance.
				Notification ntm = (Notification) genericResp;
				notifMsg = ntm.getMessage();
			}

			this.value = value;
			this.notificationMessage = notifMsg;
		}

		/**
		 * Get the ABECS PP_VALUE returned parameter.
		 *
		 * @return The value entered by the card holder on the PIN Pad.
		 */
		public String getValue() {
			return this.value;
		}

		/**
		 * Get the message of a NTM response.
		 *
		 * @return The message.
		 */
		public String getNotificationMessage() {
			return this.notificationMessage;
		}

		@Override
		public GCD getCommand() {
			return (GCD) super.getCommand();
		}

		@Override
		public String toString() {
			// NTM replies print as notifications, and replies to other commands use the generic
			// form. PP_VALUE is shown only for an OK reply.
			if (this.getId().equals("NTM")) {
				return new Notification(this).toString();
			} else if (!this.getId().equals(ID)) {
				return super.toString();
			} else {
				StringBuilder sb = new StringBuilder(super.toString());

				if (this.getStatus() == Status.OK) {
					sb.append(" { PP_VALUE: \"");
					sb.append(this.value);
					sb.append("\" }");
				}

				return sb.toString();
			}
		}
	}
}
