/*
 * Encodes and decodes a 10-position parameter made of a terminal floor limit, a BRS target
 * percentage, a BRS threshold and a BRS maximum target percentage. The public constructor
 * range-checks each value and writes the four fields in the order 4, 1, 4, 1 widths. The package
 * constructor reads the same layout back from another parameter's data. It restores the buffer
 * position afterwards. equals, hashCode and toString work only on the four decoded fields.
 */
package br.com.alvonia.gpinpad;

import java.util.Objects;

public final class SPE_TRMPAR extends Parameter {
  public static final int ID = 0x001A;

  /**
   * Sum of the four field widths (4 + 1 + 4 + 1). The decoding constructor rejects any other data
   * length.
   */
  static final int CAPACITY = 10;
  /**
   * Bounds for the 4-wide and 1-wide fields (4294967295 and 255). They are held as long so the
   * unsigned 32-bit maximum can be compared without overflow.
   */
  static final long U_INT32_MAX = 0xFFFFFFFFL;
  static final long U_INT8_MAX = 0xFFL;

  static final Factory FACTORY = SPE_TRMPAR::new;

  // @formatter:off

  final long terminalFloorLimit;
  final int targetPercentageBRS;
  final long thresholdBRS;
  final int maxTargetPercentageBRS;

  // @formatter:on

  // 10 positions (10) Mixed
  public SPE_TRMPAR(long terminalFloorLimit, int targetPercentageBRS, long thresholdBRS, int maxTargetPercentageBRS) {
    super(ID, CAPACITY);

    // For example, 5000000000 is rejected because it exceeds 4294967295, and -1 is rejected as
    // negative.
    if ((terminalFloorLimit < 0L) || (terminalFloorLimit > U_INT32_MAX))
      throw new IllegalArgumentException(
          String.format("Invalid terminalFloorLimit: %d (min: 0, max: %d)", terminalFloorLimit, U_INT32_MAX));

    if ((targetPercentageBRS < 0) || (targetPercentageBRS > U_INT8_MAX))
      throw new IllegalArgumentException(
          String.format("Invalid targetPercentageBRS: %d (min: 0, max: %d)", targetPercentageBRS, U_INT8_MAX));

    if ((thresholdBRS < 0L) || (thresholdBRS > U_INT32_MAX))
      throw new IllegalArgumentException(String.format("Invalid thresholdBRS: %d (min: 0, max: %d)", thresholdBRS, U_INT32_MAX));

    if ((maxTargetPercentageBRS < 0) || (maxTargetPercentageBRS > U_INT8_MAX))
      throw new IllegalArgumentException(
          String.format("Invalid maxTargetPercentageBRS: %d (min: 0, max: %d)", maxTargetPercentageBRS, U_INT8_MAX));

    // The write order must stay identical to the read order in the decoding constructor, or values
    // would be swapped on a round trip.
    getParamData()
        .writeX(4, terminalFloorLimit)
        .writeX(1, targetPercentageBRS)
        .writeX(4, thresholdBRS)
        .writeX(Byte.BYTES, maxTargetPercentageBRS);

    this.terminalFloorLimit = terminalFloorLimit;
    this.targetPercentageBRS = targetPercentageBRS;
    this.thresholdBRS = thresholdBRS;
    this.maxTargetPercentageBRS = maxTargetPercentageBRS;
  }

  SPE_TRMPAR(Parameter other) {
    super(ID, other);

    final AbecsBuffer data = getParamData();
    // The mark is taken before anything is read so that the finally block can return the shared
    // parameter buffer to its start, even when a read throws.
    final Buffer.State state = data.mark();

    if (data.availableRead() != CAPACITY)
      throw new ProtocolException("Invalid data length: %d (expected: %d)", data.availableRead(), CAPACITY);

    try {
      terminalFloorLimit = data.readX(4).longValue();
      targetPercentageBRS = data.readX(1).intValue();
      thresholdBRS = data.readX(4).longValue();
      maxTargetPercentageBRS = data.readX(Byte.BYTES).intValue();

    } finally {
      data.reset(state);
    }
  }

  public long getTerminalFloorLimit() {
    return terminalFloorLimit;
  }

  public int getTargetPercentageBRS() {
    return targetPercentageBRS;
  }

  public long getThresholdBRS() {
    return thresholdBRS;
  }

  public int getMaxTargetPercentageBRS() {
    return maxTargetPercentageBRS;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;

    } else if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }

    final SPE_TRMPAR p = (SPE_TRMPAR) obj;
    // True only when all four fields match. The parameter ID is not compared, and the class check
    // already rules out other types.
    return !((terminalFloorLimit != p.terminalFloorLimit) ||
             (targetPercentageBRS != p.targetPercentageBRS) ||
             (thresholdBRS != p.thresholdBRS) ||
             (maxTargetPercentageBRS != p.maxTargetPercentageBRS));
  }

  @Override
  public int hashCode() {
    return Objects.hash(terminalFloorLimit, targetPercentageBRS, thresholdBRS, maxTargetPercentageBRS);
  }

  @Override
  public String toString() {
    return String.format(
        "{ terminalFloorLimit: %d, targetPercentageBRS: %d, thresholdBRS: %d, maxTargetPercentageBRS: %d }",
        terminalFloorLimit, targetPercentageBRS, thresholdBRS, maxTargetPercentageBRS);
  }
}
