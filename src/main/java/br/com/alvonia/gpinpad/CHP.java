/*
 * Builds the command that drives an external chip-card slot (power off, power on, exchange a hex
 * command, or PIN check), serializes it, and decodes the reply. The constructor validates its
 * inputs for the chosen operation and stores null in the fields that operation does not use.
 * getCLRDATA writes the remaining fields into fixed-width slots. readResponse wraps the generic
 * reply in the nested Response, which pulls out the card's hex answer on success or the
 * notification text of an NTM reply.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * ABECS Communicate with external chip card.
 */
public final class CHP extends Command {
	/**
	 * Serves both as the header written into the command data and as the id the nested Response
	 * compares against to decide whether the payload can be parsed.
	 */
	private static final String ID = "CHP";
	final Slot slot;
	final Operation operation;
	final String hexCmd;
	final PinBlockFormat pinBlockFormat;
	final String pinMsg;

	/**
	 * Slot codes run from 0 to 9; getInstance returns null for any other code, since the map has
	 * no entry for it.
	 */
	public static enum Slot {
		// @formatter:off
		ICC(0), SAM_1(1), SAM_2(2), SAM_3(3), SAM_4(4), SAM_5(5), SAM_6(6), SAM_7(7), SAM_8(8), CTLS(9);
		// @formatter:on
		static final Map<Integer, Slot> MAP = new HashMap<>();
		static {
			// The static block runs after the constants are created, so values() already holds
			// every slot when the reverse map is filled.
			for (final Slot e : Slot.values()) {
				MAP.put(e.code, e);
			}
		}
		public static Slot getInstance(final int code) {
			return MAP.get(code);
		}

		final int code;

		Slot(final int code) {
			this.code = code;
		}
		@Override
		public String toString() {
			return name();
		}
		public int getCode() {
			return code;
		}
	}

	public static enum Operation {
		// @formatter:off
		TURN_OFF(0), TURN_ON(1), CMD_EXCHANGE(2), PIN_CHECK(3);
		// @formatter:on
		static final Map<Integer, Operation> MAP = new HashMap<>();
		static {
			for (final Operation e : Operation.values()) {
				MAP.put(e.code, e);
			}
		}
		public static Operation getInstance(final int code) {
			return MAP.get(code);
		}

		final int code;

		Operation(final int code) {
			this.code = code;
		}
		@Override
		public String toString() {
			return name();
		}
		public int getCode() {
			return code;
		}
	}

	/**
	 * Format codes are 0, 1, 2 and 9, so getInstance(3) returns null.
	 */
	public static enum PinBlockFormat {
		// @formatter:off
		FORMAT_0(0), FORMAT_1(1), FORMAT_2(2), FORMAT_9(9);
		// @formatter:on
		static final Map<Integer, PinBlockFormat> MAP = new HashMap<>();
		static {
			for (final PinBlockFormat e : PinBlockFormat.values()) {
				MAP.put(e.code, e);
			}
		}
		public static PinBlockFormat getInstance(final int code) {
			return MAP.get(code);
		}

		final int code;

		PinBlockFormat(final int code) {
			this.code = code;
		}
		@Override
		public String toString() {
			return name();
		}
		public int getCode() {
			return code;
		}
	}

	/**
	 * Creates a CHP command for the specified slot.
	 *
	 * @param operation The operation to perform (see {@link Operation}).
	 * @param hexCmd The command to send to the external chip card.<br>
	 *          For operations TURN_ON and TURN_OFF, this parameter is IGNORED.<br>
	 *          For PIN_CHECK, it MUST have exactly 8 hex digits (4 bytes).
	 * @see {@link Operation}
	 */
	public CHP(final Slot slot, final Operation operation, final String hexCmd, final PinBlockFormat pinBlockFormat, final String pinMsg) {
		super(ID, true);
		if (slot == null) throw new IllegalArgumentException("Slot cannot be null");
		this.slot = slot;
		if (operation == null) throw new IllegalArgumentException("Operation cannot be null");
		this.operation = operation;

		// For TURN_ON and TURN_OFF the hexCmd argument is ignored and the field is stored as null,
		// which getCLRDATA later writes as a zero length.
		if (!Utils.equalsAny(operation, Operation.TURN_ON, Operation.TURN_OFF)) {
			if (hexCmd == null || hexCmd.isEmpty())
				throw new IllegalArgumentException(String.format("hexCmd: Command cannot be null/empty for operation %s", operation));

			final byte[] tmp = hexCmd.getBytes(StandardCharsets.US_ASCII);
			int idx;
			// Each ASCII byte is checked against the hex ranges, and the first offending byte is
			// reported as 0xNN together with its index.
			if ((idx = Utils.getInvalidIndex(tmp, AbecsBuffer.HEX_RANGES)) != -1)
				throw new IllegalArgumentException(String.format("hexCmd: Invalid char (0x%02X) at index %d", tmp[idx] & 0xff, idx));

			// 520 hex digits are 260 bytes, the largest command the 3-digit byte count and the
			// buffer capacity allow.
			if (hexCmd.length() > 520)
				throw new IllegalArgumentException("hexCmd: Command is too long");

			if (hexCmd.length() % 2 != 0)
				throw new IllegalArgumentException("hexCmd: Invalid length (not even)");

			// The length checks run in order, so a 7-digit PIN_CHECK command already fails the
			// even-length check before reaching this one.
			if (operation == Operation.PIN_CHECK && hexCmd.length() != 8)
				throw new IllegalArgumentException(String.format("hexCmd: Invalid length for %s: %d (expected 4 bytes / 8 hex digits)", operation, hexCmd.length()));

			this.hexCmd = hexCmd;
		} else
			this.hexCmd = null;

		if (operation == Operation.PIN_CHECK) {
			if (pinBlockFormat == null)
				throw new IllegalArgumentException(String.format("PIN block format cannot be null for operation %s", operation));
			this.pinBlockFormat = pinBlockFormat;

			// A null pinMsg is accepted and later written as an empty 32-character field; a
			// non-null one must fit in those 32 characters.
			if (pinMsg != null) {
				final byte[] tmp = pinMsg.getBytes(StandardCharsets.US_ASCII);
				int idx;
				if ((idx = Utils.getInvalidIndex(tmp, AbecsBuffer.RANGE_S)) != -1)
					throw new IllegalArgumentException(String.format("pinMsg: Invalid char (0x%02X) at index %d", tmp[idx] & 0xff, idx));
				if (pinMsg.length() > 32)
					throw new IllegalArgumentException("pinMsg: Message is too long");
			}
			this.pinMsg = pinMsg;

		} else {
			this.pinBlockFormat = null;
			this.pinMsg = null;
		}
	}

	public Slot getSlot() {
		return slot;
	}

	public Operation getOperation() {
		return operation;
	}

	public String getHexCmd() {
		return hexCmd;
	}

	public PinBlockFormat getPinBlockFormat() {
		return pinBlockFormat;
	}

	public String getPinMsg() {
		return pinMsg;
	}

	/** {@inheritDoc} */
	@Override
	public Response send(final Connection connection) throws IOException {
		return (Response) super.send(connection);
	}

	/** {@inheritDoc} */
	@Override
	public Response readResponse(final Connection connection) throws IOException {
		final br.com.alvonia.gpinpad.Response rsp = super.readResponse(connection);
		// A null reply passes through as null; any other reply is copied into CHP.Response so its
		// payload gets parsed.
		return rsp == null ? null : new Response(rsp);
	}

	@Override
	protected AbecsBuffer getCLRDATA() {
		// The size field counts 1 slot digit, 1 operation digit and 3 length digits (5), plus the
		// hex digits, plus 33 for PIN_CHECK (1 format digit and 32 message characters). For
		// example, an 8-digit PIN_CHECK gives 5 + 8 + 33 = 46. A full buffer is 3 + 3 + 5 + 520 +
		// 33 = 564. The 3-digit count after the operation is in bytes: length / 2.
		final AbecsBuffer clrdata = new AbecsBuffer(564)
				.writeA(3, ID)
				.writeN(3, 5 + (hexCmd == null ? 0 : hexCmd.length()) + (pinBlockFormat == null ? 0 : 33))
				.writeN(1, slot.code)
				.writeN(1, operation.code)
				.writeN(3, hexCmd == null ? 0L : hexCmd.length() / 2)
				.writeH(hexCmd == null ? 0 : hexCmd.length(), hexCmd == null ? "" : hexCmd);
		// pinBlockFormat is non-null only for PIN_CHECK, so this tail matches the 33 already
		// counted in the size field.
		if (operation == Operation.PIN_CHECK)
			clrdata.writeN(1, pinBlockFormat.code).writeS(32, pinMsg == null ? "" : pinMsg);
		return clrdata;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(super.toString()).append(" { CHP_SLOT: ").append(slot).append(", CHP_OPER: ").append(operation);
		if (hexCmd != null)
			sb.append(", CHP_CMD: ").append(hexCmd);
		if (operation == Operation.PIN_CHECK)
			sb.append(", CHP_PINFMT: ").append(pinBlockFormat).append(", CHP_PINMSG: \"").append(pinMsg == null ? "" : pinMsg).append("\"");
		return sb.append(" }").toString();
	}

	public static final class Response extends br.com.alvonia.gpinpad.Response {
		final String chpResponse, notificationMessage;

		Response(final br.com.alvonia.gpinpad.Response rsp) {
			super(rsp);
			final AbecsBuffer clrdata = getPayloadData();
			// The read position is marked here and restored in finally, so parsing leaves the
			// payload unread for later callers even if a read throws.
			final Buffer.State state = clrdata.mark();
			try {
				if (getId().equals(ID) && getStatusCode() == Status.OK.getCode()) {
					this.notificationMessage = null;
					// Skips a 3-digit field preceding the response size
					clrdata.readN(3);
					// size is a byte count, so readH consumes size * 2 hex digits; a size of 2
					// reads 4 digits, which are returned upper-cased.
					final int size = clrdata.readN(3).intValue();
					this.chpResponse = Utils.Hex.toHex(clrdata.readH(size * 2)).toUpperCase(Locale.ROOT);
				} else {
					this.chpResponse = null;
					// The cast to Notification happens only for NTM replies. A non-OK CHP reply
					// leaves both fields null.
					this.notificationMessage = (getId().equals("NTM")
							? ((br.com.alvonia.gpinpad.Response.Notification) rsp).getMessage() : null);
				}
			} finally {
				clrdata.reset(state);
			}
		}

		public String getChpResponse() {
			return chpResponse;
		}

		public String getNotificationMessage() {
			return notificationMessage;
		}

		@Override
		public CHP getCommand() {
			return (CHP) super.getCommand();
		}

		@Override
		public String toString() {
			if (getId().equals("NTM"))
				return new Notification(this).toString();
			if (!getId().equals(ID))
				return super.toString();
			final StringBuilder sb = new StringBuilder(super.toString());
			// An empty card reply prints as (EMPTY) rather than as nothing.
			if (getStatus() == Status.OK)
				sb.append(" { CHP_RSP: ").append(chpResponse.isEmpty() ? "(EMPTY)" : chpResponse).append(" }");
			return sb.toString();
		}
	}
}
