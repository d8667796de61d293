/*
 * Builds the GPN command, which asks the PIN pad to capture a PIN under one of four key methods,
 * and parses its reply. A caller fixes the method, key index, optional PAN and a first entry in
 * the constructor, and for master/working-key methods supplies the encrypted working key through
 * setWkEnc. send stores the connection's PAN key in wkPAN under the object lock. getCLRDATA, under
 * that same lock, writes the fixed header once and rewrites the PAN and entry fields on every
 * call. Once clrdata exists, setWkEnc and addEntry throw. readResponse wraps the reply in
 * Response, which reads the PIN block and KSN from an OK GPN reply.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/** Get PIN command. */
public final class GPN extends Command {
	static final String ID = "GPN";
	/**
	 * Written into the 32-digit working-key field only when wkEnc is null. That is the DUKPT case,
	 * because getCLRDATA rejects MK_WK without a key before reaching this.
	 */
	static final byte[] ZERO_WKENC = new byte[0];
	enum MethodType { MK_WK, DUKPT }

	public enum Method {
		@Deprecated MK_WK_DES_PIN(0, MethodType.MK_WK, 8),
		MK_WK_TDES_PIN(1, MethodType.MK_WK, 16),
		@Deprecated DUKPT_DES_PIN(2, MethodType.DUKPT, -1),
		DUKPT_TDES_PIN(3, MethodType.DUKPT, -1);

		/**
		 * code is written as the one-digit GPN_METHOD field. keyLength is the working-key size in
		 * bytes: 8 for DES and 16 for triple DES. DUKPT methods carry -1 because setWkEnc rejects
		 * them before any length check.
		 */
		final int code, keyLength;
		final MethodType methodType;

		Method(int code, MethodType methodType, int keyLength) {
			this.code = code;
			this.methodType = methodType;
			this.keyLength = keyLength;
		}

		/**
		 * Used only by setWkEnc(wk, mk) to encrypt the working key under the master key, with
		 * single DES or triple DES picked by method.
		 */
		Utils.BlockCipher getCipher(byte[] key) {
			switch (this) {
				case MK_WK_DES_PIN: case DUKPT_DES_PIN:
					return new Utils.DES.Key(key);
				case MK_WK_TDES_PIN: case DUKPT_TDES_PIN:
					return new Utils.DESede.Key(key);
				default:
					throw new UnsupportedOperationException("Unsupported method: " + name());
			}
		}

		@Override
		public String toString() {
			return name();
		}
	}

	public static final class Entry {
		public final int min, max;
		public final String msg;

		public Entry(int min, int max, String msg) {
			// The bounds match the two-digit N fields written by writeTo. For example, min 4 and
			// max 12 pass, min 3 throws, and max 10 with min 12 throws.
			if (min < 4 || min > 99) {
				final String fmt = "Invalid minimum data size: %d (min: 4, max: 99)";
				throw new IllegalArgumentException(String.format(fmt, min));
			}

			if (max < min || max > 99) {
				final String fmt = "Invalid maximum data size: %d (given minimum: %d, max: 99)";
				throw new IllegalArgumentException(String.format(fmt, max, min));
			}

			// A null message becomes empty, so equals and hashCode never see null.
			if (msg == null) {
				msg = "";
			}

			if (msg.length() > 32) {
				final String fmt = "Message is too long (given length: %d, max length: 32)";
				throw new IllegalArgumentException(String.format(fmt, msg.length()));
			}

			// ISO-8859-1 encodes one byte per char, so invalidIdx is also the index into msg.
			final byte[] msgBytes = msg.getBytes(StandardCharsets.ISO_8859_1);

			final int invalidIdx = Utils.getInvalidIndex(msgBytes, AbecsBuffer.RANGE_S);
			if (invalidIdx != -1) {
				final String fmt = "Invalid message: invalid char (0x%02x) at index %d";
				throw new IllegalArgumentException(String.format(fmt, msgBytes[invalidIdx] & 0xff, invalidIdx));
			}

			this.min = min;
			this.max = max;
			this.msg = msg;
		}

		/**
		 * Value equality lets the LinkedHashSet treat a repeated entry as already present in
		 * addEntry.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			final Entry entry = (Entry) o;
			return min == entry.min && max == entry.max && msg.equals(entry.msg);
		}

		@Override
		public int hashCode() {
			return Objects.hash(min, max, msg);
		}

		/**
		 * Each entry uses 2 + 2 + 32 = 36 characters, which is the 36-per-entry term in the GPN
		 * length field.
		 */
		void writeTo(AbecsBuffer buf) {
			buf.writeN(2, min).writeN(2, max).writeS(32, msg);
		}

		@Override
		public String toString() {
			final String fmt = "{ GPN_MIN: %d, GPN_MAX: %d, GPN_MSG: \"%s\" }";
			return String.format(fmt, min, max, msg);
		}
	}

	public static final class Response extends br.com.alvonia.gpinpad.Response {
		final byte[] pinBlk, ksn;
		final String notificationMessage;

		Response(br.com.alvonia.gpinpad.Response base) {
			super(base);
			// The payload position is marked here and restored in the finally block, so reading
			// the fields leaves the buffer where it was for later readers.
			final AbecsBuffer payloadData = getPayloadData();
			final Buffer.State payloadDataState = payloadData.mark();
			try {
				if (getId().equals(ID) && getStatusCode() == Status.OK.getCode()) {
					this.notificationMessage= null;

					// Only an OK status on a GPN id is parsed. RSP_LEN1 must equal 16 + 20 = 36
					// characters, covering the PIN block and KSN read next.
					final int rspLen1 = payloadData.readN(3).intValue();
					if (rspLen1 != 36) {
						throw new ProtocolException("Invalid RSP_LEN1: %d (expected: 36)", rspLen1);
					}

					this.pinBlk = payloadData.readH(16);
					this.ksn = payloadData.readH(20);
				} else {
					// A non-OK GPN reply or any other id leaves pinBlk and ksn null. Only an NTM
					// reply gets a message, and for NTM the base object is cast to Notification.
					this.pinBlk = null;
					this.ksn = null;
					if (getId().equals("NTM")) {
						this.notificationMessage = ((Notification)base).getMessage();
					} else {
						this.notificationMessage = null;
					}
				}
			} finally {
				payloadData.reset(payloadDataState);
			}
		}

		public byte[] getPinBlk() {
			return pinBlk;
		}

		public byte[] getKSN() {
			return ksn;
		}

		public String getNotificationMessage() {
			return notificationMessage;
		}

		@Override
		public GPN getCommand() {
			return (GPN) super.getCommand();
		}

		@Override
		public String toString() {
			// NTM replies print as notifications, and other non-GPN ids fall back to the base
			// format. PIN block and KSN are appended only for an OK status, since they are null
			// otherwise.
			if (getId().equals("NTM")) {
				return new Notification(this).toString();
			} else if (!getId().equals(ID)) {
				return super.toString();
			}

			final StringBuilder sb = new StringBuilder(super.toString());
			if (getStatus() == Status.OK) {
				sb.append(" { GPN_PINBLK: ").append(Utils.Hex.toHex(pinBlk).toUpperCase(Locale.ROOT));
				sb.append(", GPN_KSN: ").append(Utils.Hex.toHex(ksn).toUpperCase(Locale.ROOT)).append(" }");
			}
			return sb.toString();
		}
	}

	final Method method;
	final int keyIdx;
	final String pan;
	/**
	 * Insertion-ordered, so entries are serialized in the order they were added. roEntries is a
	 * live read-only view of this set.
	 */
	final Set<Entry> entries = new LinkedHashSet<>();

	byte[] wkEnc;
	final Set<Entry> roEntries = Collections.unmodifiableSet(entries);
	/**
	 * Set by send from the connection's attributes. When non-null, getCLRDATA writes the encrypted
	 * PAN instead of the clear PAN.
	 */
	DWK.WkPAN wkPAN;

	/**
	 * clrdata is created on the first getCLRDATA call and marks the command as built.
	 * stateGpnPanLen records the position just after the working-key field.
	 */
	AbecsBuffer clrdata;
	Buffer.State stateGpnPanLen;

	/**
	 * Constructs a GPN command instance.
	 *
	 * @param method
	 * Selected method.
	 *
	 * @param keyIdx
	 * Key index to use (from 0 up to 99).
	 *
	 * @param pan
	 * Pass null or an empty string to omit the PAN field.
	 *
	 * @param entry
	 * A required additional entry for this command.
	 */
	public GPN(Method method, int keyIdx, String pan, Entry entry) {
		super(ID, true);

		if (method == null) {
			throw new IllegalArgumentException("Method cannot be null");
		}

		if (keyIdx < 0 || keyIdx > 99) {
			final String fmt = "Invalid key index: %d (min: 0, max: 99)";
			throw new IndexOutOfBoundsException(String.format(fmt, keyIdx));
		}

		// An empty PAN is normalized to null, so the PAN field is written with length 0.
		if (pan != null && pan.isEmpty()) pan = null;
		if (pan != null && pan.length() > 19) {
			throw new IllegalArgumentException(String.format("PAN length is too big: %d (max: 19)", pan.length()));
		}

		if (entry == null) {
			throw new IllegalArgumentException("Entry cannot be null");
		}

		this.method = method;
		this.keyIdx = keyIdx;
		entries.add(entry);
		this.pan = pan;
	}

	/**
	 * Constructs a GPN command instance.
	 *
	 * @param method
	 * Selected method.
	 *
	 * @param keyIdx
	 * Key index to use (from 0 up to 99).
	 *
	 * @param entry
	 * A required additional entry for this command.
	 *
	 * @see #GPN(Method, int, String, Entry)
	 */
	public GPN(Method method, int keyIdx, Entry entry) {
		this(method, keyIdx, null, entry);
	}

	public Method getMethod() { return method; }
	public int getKeyIdx() { return keyIdx; }
	public String getPAN() { return pan; }
	public byte[] getWkEnc() { return wkEnc; }

	/**
	 * The checks run in order: already built, DUKPT, unknown type, key already set, null, then
	 * length. For MK_WK_TDES_PIN only a 16-byte array passes, and it is stored as a copy.
	 */
	public GPN setWkEnc(byte[] wkEnc) throws IllegalStateException {
		if (clrdata != null) {
			throw new IllegalStateException("Command already built");
		}

		if (method.methodType == MethodType.DUKPT) {
			throw new IllegalStateException(String.format("Method %s does not accept an encrypted working key", method));
		}

		if (method.methodType != MethodType.MK_WK) {
			throw new UnsupportedOperationException("Unsupported method: " + method.name());
		}

		if (this.wkEnc != null) {
			throw new IllegalStateException("wkEnc already set");
		}

		if (wkEnc == null) {
			throw new IllegalArgumentException("wkEnc cannot be null");
		}

		if (wkEnc.length != method.keyLength) {
			final String fmt = "Invalid wkEnc length for %s: %d (expected: %d)";
			throw new IllegalArgumentException(String.format(fmt, method, wkEnc.length, method.keyLength));
		}

		this.wkEnc = Arrays.copyOf(wkEnc, wkEnc.length);
		return this;
	}

	/**
	 * Derives wkEnc by ECB-encrypting wk under mk. Both must be method.keyLength bytes, so a
	 * 16-byte pair under MK_WK_TDES_PIN yields a 16-byte wkEnc.
	 */
	public GPN setWkEnc(byte[] wk, byte[] mk) throws IllegalStateException {
		if (clrdata != null) {
			throw new IllegalStateException("Command already built");
		}

		if (method.methodType == MethodType.DUKPT) {
			throw new IllegalStateException(String.format("Method %s does not accept an encrypted working key", method));
		}

		if (method.methodType != MethodType.MK_WK) {
			throw new UnsupportedOperationException("Unsupported method: " + method.name());
		}

		if (this.wkEnc != null) {
			throw new IllegalStateException("wkEnc already set");
		}

		if (wk == null) {
			throw new IllegalArgumentException("Working key cannot be null");
		}

		if (mk == null) {
			throw new IllegalArgumentException("Master key cannot be null");
		}

		if (wk.length != mk.length) {
			throw new IllegalArgumentException("Working key and master key have distinct sizes");
		}

		if (wk.length != method.keyLength) {
			final String fmt = "Invalid key size for %s: %d (expected: %d)";
			throw new IllegalArgumentException(String.format(fmt, method, wk.length, method.keyLength));
		}

		this.wkEnc = method.getCipher(mk).encryptECB(wk);
		return this;
	}

	public Set<Entry> getEntries() {
		return roEntries;
	}

	@Deprecated
	public GPN addEntry(Entry entry) throws IllegalStateException {
		if (clrdata != null) {
			throw new IllegalStateException("Command already built");
		}

		if (entry == null) {
			throw new IllegalArgumentException("Entry cannot be null");
		}

		// A duplicate entry is ignored and returns normally. Only a new entry counts toward the
		// cap of 9.
		if (!entries.contains(entry)) {
			if (entries.size() == 9) {
				throw new IllegalStateException("Maximum number of entries exceeded");
			}

			entries.add(entry);
		}

		return this;
	}

	@Override
	public Response send(Connection connection) throws IOException {
		synchronized (this) {
			// The connection's PAN key is captured under the same lock that getCLRDATA uses, and
			// the lock is held until the packet is sent, so the buffer is built with the key in
			// effect for this send.
			wkPAN = (DWK.WkPAN) connection.attributes.get(DWK.ATTR_WK_PAN);
			return (Response) super.send(connection);
		}
	}

	@Override
	protected AbecsBuffer getCLRDATA() {
		synchronized (this) {
			if (clrdata == null) {
				// The header is written only on the first call. An MK_WK method without wkEnc
				// fails here, before any buffer exists.
				if (this.wkEnc == null && method.methodType == MethodType.MK_WK) {
					throw new IllegalStateException("GPN_WKENC not defined");
				}

				final AbecsBuffer buf = new AbecsBuffer(387)
						.writeA(3, ID).writeN(3, 57L + 36L * entries.size()).writeN(1, method.code).writeN(2, keyIdx);
				clrdata = buf;
				if (wkEnc == null) {
					buf.writeH(32, ZERO_WKENC);
				} else if (wkEnc.length == 8) {
					// single-length key is padded with zeros up to the field size
					buf.writeH(16, wkEnc);
					clrdata.writeH(16, new byte[8]);
				} else if (wkEnc.length == 16) {
					buf.writeH(32, wkEnc);
				} else {
					throw new UnsupportedOperationException("Unsupported key length: " + wkEnc.length);
				}

				this.stateGpnPanLen = clrdata.mark();
			}

			// Every call rewinds to the mark and rewrites everything after the header. The PAN is
			// therefore re-encrypted with the wkPAN captured by the current send.
			clrdata.reset(stateGpnPanLen);
			if (pan == null) {
				clrdata.writeN(2, 0L).writeA(19, "");
			} else if (wkPAN != null) {
				final String encPAN = wkPAN.encryptPAN(pan);
				clrdata.writeN(2, encPAN.length()).writeA(19, encPAN);
			} else {
				clrdata.writeN(2, pan.length()).writeA(19, pan);
			}

			clrdata.writeN(1, entries.size());
			for (Entry entry : entries) {
				entry.writeTo(clrdata);
			}

			return clrdata;
		}
	}

	@Override
	public Response readResponse(Connection connection) throws IOException {
		final br.com.alvonia.gpinpad.Response rsp = super.readResponse(connection);
		// A null base reply is passed through as null instead of being wrapped.
		return rsp == null ? null : new Response(rsp);
	}

	@Override
	public String toString() {
		final StringBuilder sbEntries = new StringBuilder();
		int sbEntriesLen = 0;
		for (Entry e : entries) {
			if (sbEntriesLen++ > 0) {
				sbEntries.append(", ");
			}
			sbEntries.append(e.toString());
		}

		final String fmt = "%s { GPN_METHOD: %d (%s), GPN_KEYIDX: %d, GPN_WKENC: %s, GPN_PAN: \"%s\", GPN_ENTRIES: [%s] }";

		final String wkEncStr;
		if (wkEnc == null) {
			// "(MISSING)" marks an MK_WK command still needing a key, and "(UNDEFINED)" marks a
			// DUKPT command, which never takes one.
			wkEncStr = method.methodType == MethodType.MK_WK ? "(MISSING)" : "(UNDEFINED)";
		} else {
			wkEncStr = Utils.Hex.toHex(wkEnc).toUpperCase(Locale.ROOT);
		}

		return String.format(fmt, super.toString(), method.code, method,
			keyIdx, wkEncStr, pan == null ? "" : pan, sbEntries);
	}
}
