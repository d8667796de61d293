package br.com.alvonia.gpinpad;

/** The class implements a CRC16 hash with polynomial 0x1021 and initial value 0. */
public class CRC16 {

	private static final int CRC_MASK = 0x1021;
	private int crc;

	/** Initializes the hash. */
	public CRC16() {
		crc = 0;
	}

	/**
	 * Initializes the hash and equivalent to {@link #CRC16(byte[], int, int)} called as CRC16(buf, 0, buf.length).
	 *
	 * @param buf The buffer to CRC.
	 */
	public CRC16(final byte[] buf) {
		this(buf, 0, buf.length);
	}

	/**
	 * Initializes the hash.
	 *
	 * @param buf The buffer to CRC.
	 * @param offset The offset to start.
	 * @param length The buffer length.
	 */
	public CRC16(final byte[] buf, final int offset, final int length) {
		// crc starts at the field default of 0, the same as the no-argument constructor.
		update(buf, offset, length);
	}

	/** Reset the hash. */
	public final void reset() {
		crc = 0;
	}

	/**
	 * Consumes one byte and return the current CRC.
	 *
	 * @param b The byte to CRC.
	 * @return The CRC16.
	 */
	public final short update(final byte b) {
		// Allocates a one-element array per call.
		return update(new byte[]{b});
	}

	/**
	 * Consumes a buffer and return the current CRC.
	 *
	 * @param buf The buffer to CRC.
	 * @return The CRC16.
	 */
	public final short update(final byte[] buf) {
		return update(buf, 0, buf.length);
	}

	/**
	 * Consumes a buffer and return the current CRC.
	 *
	 * @param buf The buffer to CRC.
	 * @param offset The offset to start.
	 * @param length The buffer length.
	 * @return The CRC16.
	 */
	public final short update(final byte[] buf, final int offset, final int length) {
		for (int i = 0; i < length; i++) {
			// The byte is moved to bits 8–15 so that each of its bits, highest first, is compared
			// with bit 15 of the CRC; there is no bit reflection.
			int b = (buf[i + offset] & 0xFF) << 8;
			for (int j = 0; j < 8; j++) {
				if (((crc ^ b) & 0x8000) != 0) {
					// crc is never masked to 16 bits. Bits above bit 15 never feed back into the
					// low 16 bits, so the cast on return gives the right value.
					crc = (crc << 1) ^ CRC_MASK;
				} else {
					crc = (crc << 1);
				}
				b = b << 1;
			}
		}
		// Returned as a signed short; mask with 0xFFFF to get the value as 0–65535.
		return (short) crc;
	}

	/**
	 * @return The current CRC16.
	 */
	public final short get() {
		return (short) crc;
	}
}
