/*
 * Builds a fixed GTS request for one acquirer index from 0 to 99 and parses the reply's
 * ten-character table version. The request buffer is encoded once in the constructor. The response
 * parses its payload as it is constructed, and tabVer stays null unless the reply is a GTS with
 * status OK.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;

public final class GTS extends Command {
  private static final String ID = "GTS";

  // Arguments
  private final int acqIdx;

  // Clear
  private final AbecsBuffer clrdata;

  @Deprecated
  public GTS(int acqIdx) {
    super(ID, false);
    // The eight bytes hold the three-character id, a three-digit length of 2, and the two-digit
    // index. A value outside 0..99 would not fit in two digits and is rejected with
    // IndexOutOfBoundsException.
    if (acqIdx >= 0 && acqIdx <= 99) {
      this.clrdata =
          (new AbecsBuffer(8))
              .writeA(ID.length(), ID)
              .writeN(3, 2L)
              .writeN(2, (long) acqIdx);
      this.acqIdx = acqIdx;
    } else {
      String errMsg = "Invalid acqIdx: %d (min: %d, max: %d)";
      throw new IndexOutOfBoundsException(String.format(errMsg, acqIdx, 0, 99));
    }
  }

  public int getAcqIdx() {
    return this.acqIdx;
  }

  public GTS.Response send(Connection port) throws IOException {
    return (GTS.Response) super.send(port);
  }

  protected GTS.Response readResponse(Connection port) throws IOException {
    return new GTS.Response(super.readResponse(port));
  }

  protected AbecsBuffer getCLRDATA() {
    return this.clrdata;
  }

  public String toString() {
    return String.format("%s { GTS_ACQIDX: %d }", super.toString(), this.acqIdx);
  }

  public static final class Response extends br.com.alvonia.gpinpad.Response {
    private final String tabVer;

    private Response(br.com.alvonia.gpinpad.Response response) {
      super(response);
      AbecsBuffer payload = this.getPayloadData();
      if (this.getId().equals(GTS.ID) && this.getStatus() == Status.OK) {
        // The payload position is marked and restored in finally, so parsing here leaves the
        // payload where it was for other readers, even when the length check throws.
        Buffer.State st = payload.mark();

        try {
          int len = payload.readN(3).intValue();
          // The length field must be exactly 10, matching the fixed readA(10) that follows.
          if (len != 10) {
            Object[] args = new Object[] {len, 10};
            throw new ProtocolException("Invalid RSP_LEN1: %d (expected: %d)", args);
          }

          this.tabVer = payload.readA(10);
        } finally {
          payload.reset(st);
        }
      } else {
        this.tabVer = null;
      }
    }

    public String getTabVer() {
      return this.tabVer;
    }

    public GTS getCommand() {
      return (GTS) super.getCommand();
    }

    public String toString() {
      return this.tabVer == null
          ? super.toString()
          : String.format("%s { GTS_TABVER: \"%s\" }", super.toString(), this.tabVer);
    }
  }
}
