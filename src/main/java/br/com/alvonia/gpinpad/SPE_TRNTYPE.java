/*
 * Holds a one-byte transaction type code; the constants name some common codes. The value lives
 * only in the parameter buffer. getType reads it back on each call and restores the buffer
 * position, and equals, hashCode and toString all go through getType.
 */
package br.com.alvonia.gpinpad;

import java.util.Objects;

public final class SPE_TRNTYPE extends Parameter {
  public static final int ID = 0x0021;

  public static final int TYPE_PURCHASE = 0x00;
  public static final int TYPE_WITHDRAW = 0x01;
  public static final int TYPE_CASHBACK = 0x09;
  public static final int TYPE_REFUND = 0x20;
  public static final int TYPE_BALANCE_INQUIRY = 0x30;

  static final Factory FACTORY = SPE_TRNTYPE::new;

  // ---

  // 2 positions (1) HEX (of 1 byte)
  public SPE_TRNTYPE(int type) {
    super(ID, Byte.BYTES);

    // Accepted range is 0 to 255. For example, TYPE_REFUND 0x20 is stored as the byte 0x20, while
    // 256 is rejected.
    if (type < 0)
      throw new IllegalArgumentException("Negative type");

    if (type > 0xFF)
      throw new IllegalArgumentException(String.format("Invalid type: %d (max: 255)", type));

    getParamData().write((byte) type);
  }

  SPE_TRNTYPE(Parameter other) {
    super(ID, other);

    // Decoding checks only the length; any byte value is accepted as a type.
    if (getParamData().availableRead() != Byte.BYTES)
      throw new ProtocolException("Invalid data length: %d (expected: 1)", getParamData().availableRead());
  }

  public int getType() {
    final AbecsBuffer data = getParamData();
    final Buffer.State state = data.mark();

    try {
      // Masking turns the signed byte into 0 to 255, so a stored 0xFF reads as 255 rather than -1.
      return data.readByte() & 0xFF;

    } finally {
      data.reset(state);
    }
  }

  @Override
  public String toString() {
    return String.format("0x%02X", getType());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;

    } else if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }

    final SPE_TRNTYPE p = (SPE_TRNTYPE) obj;
    return !(getType() != p.getType());
  }

  @Override
  public int hashCode() {
    return Objects.hash(getType());
  }
}
