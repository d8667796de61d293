/*
 * Builds the TLI command data once in the constructor, and getCLRDATA returns that same buffer.
 * The buffer holds the ID, a 3-digit length, a 2-digit acquirer index and a 10-position table
 * version.
 */
package br.com.alvonia.gpinpad;

public final class TLI extends Command {
  private static final String ID = "TLI";

  private final AbecsBuffer clrdata;
  private final int acqIdx;
  private final String tabVer;

  public TLI(int acqIdx, String tabVer) {
    super(ID, false);
    
    // The index is written as 2 digits, so 0 to 99 is the range that fits.
    if ((acqIdx < 0) || (acqIdx > 99))
      throw new IndexOutOfBoundsException(String.format("Invalid acqIdx: %d (min: 0, max: 99)", acqIdx));

    if (tabVer.length() > 10)
      throw new IllegalArgumentException(String.format("Table version length is too big: %d (max: 10)", tabVer.length()));

    // Capacity 18 is 3 for the ID, 3 for the length field, 2 for the index and 10 for the version.
    // The length field counts only what follows it: 2 + 10 = 12.
    clrdata = new AbecsBuffer(3 + 3 + 2 + 10)
        .writeA(ID.length(), ID)
        .writeN(3, 2 + 10)
        .writeN(2, acqIdx)
        .writeA(10, tabVer);

    this.acqIdx = acqIdx;
    this.tabVer = tabVer;
  }

  public int getAcqIdx() {
    return acqIdx;
  }

  public String getTabVer() {
    return tabVer;
  }

  @Override
  protected AbecsBuffer getCLRDATA() {
    return clrdata;
  }
  
  @Override
  public String toString() {
    return String.format("%s { TLI_ACQIDX: %d, TLI_TABVER: \"%s\" }", super.toString(), acqIdx, tabVer);
  }
}
