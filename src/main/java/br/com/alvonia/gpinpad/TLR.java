/*
 * Builds a TLR command carrying up to 99 table records. Records come either from one concatenated
 * string, parsed one after another from a buffer, or from Record objects. Both paths produce an
 * insertion-ordered map keyed by table id, acquirer index and record index, and they reject
 * duplicate keys. The private constructor then writes the ID, a 3-digit total length, a 2-digit
 * count and each record's header plus data into the command buffer.
 */
package br.com.alvonia.gpinpad;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class TLR extends Command {
  private static final String ID = "TLR";

  private final Map<Record.PrimaryKey, Record> recordMap;
  private final AbecsBuffer clrdata;

  private TLR(Map<Record.PrimaryKey, Record> recordMap) {
    super(ID, false);

    this.recordMap = recordMap;

    // The count is written as 2 digits, so 99 records is the limit.
    if (recordMap.size() > 99)
      throw new IllegalArgumentException(String.format("Too many records: %d (max: 99)", recordMap.size()));

    int recordSize = 0;

    for (final Record record : recordMap.values())
      recordSize += record.getLength();

    // For example, two records with lengths 30 and 40 give a length field of 072 (70 + 2 for the
    // count) and a count of 02.
    clrdata = new AbecsBuffer(1005)
        .writeA(ID.length(), ID)
        .writeN(3, recordSize + 2)
        .writeN(2, recordMap.size());

    // Each header is written again from the parsed fields. getLength includes the 8 header
    // positions, so the data written after it is getLength() - 8 long.
    for (final Record record : recordMap.values()) {
      clrdata
          .writeN(3, record.getLength())
          .writeN(1, record.getTabId())
          .writeN(2, record.getAcqIdx())
          .writeA(2, record.getRecIdx())
          .write(record.getData());
    }
  }

  public TLR(String records) {
    this(Record.parseRecords(records));
  }

  public TLR(Record... records) {
    this(Record.parseRecords(records));
  }

  public Record getRecord(Record.PrimaryKey pk) {
    return recordMap.get(pk);
  }

  @Override
  protected AbecsBuffer getCLRDATA() {
    return clrdata;
  }

  @Override
  public String toString() {
    return String.format("%s { TLR_NREC: %d }", super.toString(), recordMap.size());
  }

  // ---

  public static class Record {
    private static Map<PrimaryKey, Record> parseRecords(String raw) {
      final Map<PrimaryKey, Record> map = new LinkedHashMap<>();
      final AbecsBuffer buffer = new AbecsBuffer(raw.getBytes(StandardCharsets.ISO_8859_1), false);

      // Each Record construction consumes exactly one record, so the loop stops when the string is
      // fully consumed. An empty string yields an empty map.
      while (buffer.availableRead() > 0) {
        final Record record = new Record(buffer);

        // A repeated key rejects the whole string instead of letting a later record replace an
        // earlier one.
        if (map.containsKey(record.getPrimaryKey()))
          throw new IllegalArgumentException(String.format("Duplicate primary key: { %s }", record.getPrimaryKey()));

        map.put(record.getPrimaryKey(), record);
      }

      return map;
    }

    private static Map<PrimaryKey, Record> parseRecords(Record... records) {
      final Map<PrimaryKey, Record> map = new LinkedHashMap<>();

      for (final Record record : records) {
        final PrimaryKey key = record.getPrimaryKey();

        if (map.containsKey(key))
          throw new IllegalArgumentException(String.format("Duplicate primary key: { %s }", key));

        map.put(key, record);
      }

      return map;
    }

    // ---

    private static AbecsBuffer getBuffer(String raw) {
      if ((raw == null) || raw.isEmpty())
        throw new IllegalArgumentException("Null/Empty raw record");

      return new AbecsBuffer(raw.getBytes(StandardCharsets.ISO_8859_1), false);
    }

    // ---

    private final int tabLen;
    private final PrimaryKey pk;
    private final AbecsBuffer data;

    /**
     * Parses one record from the buffer's current position: an 8-position header of 3 length, 1
     * table id, 2 acquirer and 2 record index, followed by TAB_LEN - 8 data bytes.
     */
    Record(AbecsBuffer data) {
      final Buffer.State state = data.mark();
      String field = null;
      int tabId;
      int acqIdx;
      String recIdx;

      // Header fields are read with rollback of the buffer on failure
      try {
        // The inner catch turns a malformed field into IllegalArgumentException, and the middle
        // catch rewraps a short buffer as an underflow naming that field. The outer catch rewinds
        // the buffer for any failure while reading the header. The data read and key validation
        // below come after this rollback block.
        try {
          try {
            field = "TAB_LEN";
            tabLen = data.readN(3).intValue();
            field = "TAB_ID";
            tabId = data.readN(1).intValue();
            field = "TAB_ACQ";
            acqIdx = data.readN(2).intValue();
            field = "TAB_RECIDX";
            recIdx = data.readA(2);

          } catch (ProtocolException e) {
            throw new IllegalArgumentException("Invalid " + field, e);
          }

        } catch (UnderflowException e) {
          throw new UnderflowException(e, "Missing field: %s", field);
        }

      } catch (RuntimeException e) {
        data.reset(state);
        throw e;
      }

      // PrimaryKey enforces table id 0 to 9, acquirer 1 to 99 and an allowed record-index
      // character set, and throws IllegalArgumentException otherwise.
      pk = new PrimaryKey(tabId, acqIdx, recIdx);
      // TAB_LEN includes the 8 header positions, so a TAB_LEN of 050 leaves 42 data bytes.
      this.data = new AbecsBuffer(data.readB(tabLen - 8), false);
    }

    /**
     * Builds the header with TAB_LEN set to the data length plus 8 and parses it back. Records
     * made this way go through the same checks as parsed ones.
     */
    Record(int tabId, int acqIdx, String recIdx, String data) {
      this(new AbecsBuffer()
          .writeN(3, data.length() + 8)
          .writeN(1, tabId)
          .writeN(2, acqIdx)
          .writeA(2, recIdx)
          .writeB(data.getBytes(StandardCharsets.ISO_8859_1)));
    }

    public Record(String raw) {
      this(getBuffer(raw));

      // The buffer constructor reads only TAB_LEN positions, so this check is what rejects
      // trailing characters. For example, a 12-character string declaring TAB_LEN 010 is refused.
      if (raw.length() != tabLen)
        throw new IllegalArgumentException(
            String.format("TAB_LEN: Field length (%d) does not match with data length (%d)", tabLen, raw.length()));
    }

    public final int getLength() {
      return tabLen;
    }

    /**
     * Returns null for table ids that no Type uses, such as 0 or 4.
     */
    public final Type getType() {
      return Type.getInstance(getTabId());
    }

    public final int getTabId() {
      return pk.tabId;
    }

    public final int getAcqIdx() {
      return pk.acqIdx;
    }

    public final String getRecIdx() {
      return pk.recIdx;
    }

    protected final AbecsBuffer getData() {
      return data;
    }

    public final PrimaryKey getPrimaryKey() {
      return pk;
    }

    // ---

    public static final class PrimaryKey {
      final public int tabId;
      final public int acqIdx;
      final public String recIdx;

      /**
       * Splits a 5-character key into 1 digit, 2 digits and 2 characters; for example, "10103"
       * gives table 1, acquirer 1 and record "03". Unlike the public constructor, it applies no
       * range or character checks.
       */
      PrimaryKey(String raw) {
        tabId = Integer.parseInt("" + raw.charAt(0));
        acqIdx = Integer.parseInt(raw.substring(1, 3));
        recIdx = raw.substring(3, 5);
      }

      public PrimaryKey(int tabId, int acqIdx, String recIdx) {
        if ((tabId < 0) || (tabId > 9))
          throw new IllegalArgumentException(String.format("Invalid tabId: %d (min: 0, max: 9)", tabId));

        if ((acqIdx < 1) || (acqIdx > 99))
          throw new IllegalArgumentException(String.format("Invalid acqIdx: %d (min: 1, max: 99)", acqIdx));

        final byte[] recIdxBytes = recIdx.getBytes(StandardCharsets.ISO_8859_1);
        final int index;

        if ((index = Utils.getInvalidIndex(recIdxBytes, AbecsBuffer.RANGE_A)) != -1) {
          throw new IllegalArgumentException(String.format("reqIdx: Invalid character (0x%02X) at position %d",
              recIdxBytes[index] & 0xFF, index));
        }

        this.tabId = tabId;
        this.acqIdx = acqIdx;
        this.recIdx = recIdx;
      }

      @Override
      public boolean equals(Object obj) {
        if (this == obj) {
          return true;

        } else if ((obj == null) || (getClass() != obj.getClass())) {
          return false;
        }

        final PrimaryKey pk = (PrimaryKey) obj;
        // The record index is compared with String.equals, so case matters.
        return !((tabId != pk.tabId) || (acqIdx != pk.acqIdx) || !recIdx.equals(pk.recIdx));
      }

      @Override
      public int hashCode() {
        return Objects.hash(tabId, acqIdx, recIdx);
      }

      @Override
      public String toString() {
        return String.format("TAB_ID: %d, TAB_ACQ: %d, TAB_RECIDX: \"%s\"", tabId, acqIdx, recIdx);
      }
    }

    // ---

    public enum Type {
      // @formatter:off
      AID(1),
      CAPK(2),
      REVOKED_CERT(3);
      // @formatter:on

      private static final Map<Integer, Type> MAP;

      static {
        // Reverse index from table id to Type, so getInstance is a single map lookup.
        final Type[] types = values();
        MAP = new HashMap<>();

        for (final Type type : types)
          MAP.put(type.tabId, type);
      }

      public static Type getInstance(int tabId) {
        return MAP.get(tabId);
      }

      // ---

      private final int tabId;

      Type(int tabId) {
        this.tabId = tabId;
      }

      public int getTabId() {
        return tabId;
      }

      @Override
      public String toString() {
        return name();
      }
    }
  }
}
