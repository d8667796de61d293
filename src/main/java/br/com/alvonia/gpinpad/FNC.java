/*
 * Builds an FNC request carrying the communication status, ARC, issuer data and tag list, and
 * parses the pinpad's decision reply. The constructor registers each value with the shared builder
 * through a validating lambda. The builder's buildCLRDATA then writes those values into a
 * fixed-width body whose length fields are derived from the hex strings. With FAILURE status the
 * lambdas reject any non-empty ARC, issuer data or tag list. For an OK FNC reply, Response reads a
 * decision digit and two length-prefixed hex fields.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <h3>ABECS Message FNC</h3>
 */
public final class FNC extends Command {

  // <editor-fold defaultstate="collapsed" desc="Attributes">
  static final String ID = "FNC";

  //region Data / Properties
  private CommStatus commStatus;
  /**
   * Hex strings are stored uppercase; null is kept as null and written as an empty field.
   */
  private String arc;
  private String issDat;
  private String tags;
  //endregion

  //region Builder
  final Builder builder = new Builder() {

    @Override
    protected AbecsBuffer buildCLRDATA() {
      // First block: 10 bytes of fixed fields plus FNC_ISSDAT; second block: 3 bytes plus FNC_TAGS
      final String issDatValue = issDat == null ? "" : issDat, tagsValue = tags == null ? "" : tags;
      final int fcxOptSize = (issDatValue.length()), fcxRespSize = (tagsValue.length() + 3);
      // totalSize adds 22 fixed characters (3 ID, 3 first length, 1 status, 1 zero, 2 ARC, 3
      // count, 3 zero, 3 second length, 3 count) to both hex strings, matching the writes below.
      final int totalSize =  fcxOptSize + 19 + fcxRespSize;
      // Example: 8 hex characters of issuer data and 4 of tags give totalSize 34, a first length
      // of 018, an issuer byte count of 004, a second length of 007 and a tag count of 002.
      final AbecsBuffer clrdata = new AbecsBuffer(totalSize).writeA(3, ID).writeN(3, fcxOptSize + 10);
      // Byte counts are half the hex length, since each byte takes two hex characters.
      clrdata.writeN(1, commStatus.code).writeN(1, 0L).writeA(2, arc).writeN(3, issDatValue.length() / 2).writeH(issDatValue.length(), issDatValue);
      clrdata.writeN(3, 0L).writeN(3, fcxRespSize).writeN(3, tagsValue.length() / 2).writeH(tagsValue.length(), tagsValue);
      return clrdata;
    }

  };
  //endregion
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="FNC::(ctor)">
  @Deprecated
  public FNC(final CommStatus commStatus,
             final String arc,
             final String issuerData,
             final String tagList) {
    super(ID, false);
    builder.setProperty(
      true,
      () -> {
        if (commStatus == null) {
          throw new IllegalArgumentException("value is null");
        }
        this.commStatus = commStatus;
      },
      "FNC_COMMST"
    );
    builder.setProperty(
      true,
      () -> {
        // The check reads the constructor argument rather than the field, so it does not depend on
        // the order in which the properties are registered.
        if (arc != null && !arc.isEmpty() && commStatus == CommStatus.FAILURE) {
          throw new IllegalArgumentException("data shall null/empty (FNC_COMMST == 1)");
        }
        Builder.validateA(2, arc);
        this.arc = arc;
      },
      "FNC_ARC"
    );
    builder.setProperty(
      true,
      () -> {
        if (issuerData != null && !issuerData.isEmpty() && commStatus == CommStatus.FAILURE) {
          throw new IllegalArgumentException("data shall null/empty (FNC_COMMST == 1)");
        }
        Builder.validateH(512, issuerData);
        this.issDat = issuerData;
        if (issuerData != null) {
          // Locale.ROOT keeps the case mapping independent of the default locale.
          this.issDat = issuerData.toUpperCase(Locale.ROOT);
        }
      },
      "FNC_ISSDAT"
    );
    builder.setProperty(
      true,
      () -> {
        if (tagList != null && !tagList.isEmpty() && commStatus == CommStatus.FAILURE) {
          throw new IllegalArgumentException("data shall null/empty (FNC_COMMST == 1)");
        }
        Builder.validateH(256, tagList);
        this.tags = tagList;
        if (tagList != null) {
          this.tags = tagList.toUpperCase(Locale.ROOT);
        }
      },
      "FNC_TAGS"
    );
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="FNC::(props)">
  public CommStatus getCommStatus() {
    return this.commStatus;
  }

  public String getARC() {
    return arc;
  }

  public String getIssDat() {
    return issDat;
  }

  public String getTags() {
    return tags;
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="FNC::(over)">
  @Override
  protected AbecsBuffer getCLRDATA() {
    return builder.getCLRDATA();
  }

  @Override
  protected Response readResponse(final Connection connection) throws IOException {
    return new Response(super.readResponse(connection));
  }

  @Override
  public Response send(final Connection connection) throws IOException {
    return (Response) super.send(connection);
  }

  @Override
  public String toString() {
    final String arcStr, issDatStr, tagsStr;
    if (arc == null) {
      arcStr = "(null)";
    } else {
      // Null and empty values print differently: "(null)" versus a pair of quotes.
      arcStr = arc.isEmpty() ? "\"\"" : arc;
    }
    if (issDat == null) {
      issDatStr = "(null)";
    } else {
      issDatStr = issDat.isEmpty() ? "\"\"" : issDat;
    }
    if (tags == null) {
      tagsStr = "(null)";
    } else {
      tagsStr = tags.isEmpty() ? "\"\"" : tags;
    }
    return String.format(
      "%s { FNC_COMMST: %d (%s), FNC_ARC: %s, FNC_ISSDAT: %s, FNC_TAGS: %s }",
      super.toString(),
      commStatus.code,
      commStatus.name(),
      arcStr,
      issDatStr,
      tagsStr
    );
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="FNC::Response">
  public static final class Response extends br.com.alvonia.gpinpad.Response {

    private final int decision;
    private final String emvDat;
    private final String isr;

    private Response(final br.com.alvonia.gpinpad.Response response) {
      super(response);
      if (getId().equals(FNC.ID) && getStatus() == Status.OK) {
        final AbecsBuffer buffer = getPayloadData();
        // The buffer is reset to this mark in finally, so later readers see the payload from its
        // start even when parsing throws.
        final Buffer.State start = buffer.mark();
        try {
          buffer.readN(3); // response length, skipped
          // After the skipped length comes one decision digit, then the EMV data and the ISR, each
          // preceded by a byte count (three digits, then two) that is doubled to get hex
          // characters; a count of 003 reads 6.
          decision = buffer.readN(1).intValue();
          emvDat = buffer.readH(buffer.readN(3).intValue() * 2, false);
          isr = buffer.readH(buffer.readN(2).intValue() * 2, false);
        } finally {
          buffer.reset(start);
        }
      } else {
        // -1 matches no Decision constant, so getDecision returns null for a reply that is not an
        // OK FNC.
        decision = -1;
        emvDat = null;
        isr = null;
      }
    }

    public int getDecisionCode() {
      return decision;
    }

    public Decision getDecision() {
      return Decision.getInstance(decision);
    }

    public String getEmvDat() {
      return emvDat;
    }

    public String getISR() {
      return isr;
    }

    @Override
    public FNC getCommand() {
      return (FNC) super.getCommand();
    }

    @Override
    public String toString() {
      if (getId().equals(FNC.ID) && getStatus() == Status.OK) {
        final Decision decision = getDecision();
        // An unknown decision code prints without a name in parentheses.
        return String.format(
          "%s { FNC_DECISION: %d%s, FNC_EMVDAT: %s, FNC_ISR: %s }",
          super.toString(),
          this.decision,
          decision == null ? "" : String.format(" (%s)", decision),
          emvDat == null || emvDat.isEmpty() ? "\"\"" : emvDat,
          isr == null || isr.isEmpty() ? "\"\"" : isr
        );
      } else {
        return super.toString();
      }
    }

  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="FNC::{ CommStatus, Decision }">
  public enum CommStatus {
    /**
     * 00 and 01 are octal literals equal to 0 and 1; each code must fit the single digit that
     * buildCLRDATA writes.
     */
    SUCCESS(00),
    FAILURE(01),
    SUCCESS_NON_ZERO_ARC(9);

    private static final Map<Integer,CommStatus> MAP;
    private final int code;

    static {
      MAP = new HashMap<>();
      for (CommStatus commStatus: CommStatus.values()) {
        MAP.put(commStatus.code, commStatus);
      }
    }

    /**
     * Returns null for any code that has no constant.
     */
    public static CommStatus getInstance(final int value) {
      return MAP.get(value);
    }

    CommStatus(final int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    @Override
    public String toString() {
      return name();
    }
  }

  public enum Decision {
    APPROVED(00),
    REJECTED_CARD(01),
    REJECTED_ACQUIRER(02);

    private static final Map<Integer,Decision> MAP;
    private final int code;

    static {
      MAP = new HashMap<>();
      for (Decision decision: Decision.values()) {
        MAP.put(decision.code, decision);
      }
    }

    public static Decision getInstance(final int value) {
      return MAP.get(value);
    }

    Decision(final int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    @Override
    public String toString() {
      return name();
    }
  }
  // </editor-fold>

}
