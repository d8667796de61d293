package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class that implements the {@code GEN/02/K3} command: Check Keys.
 * <p>
 * For each of the keys in the given {@link KeyType KeyType} and {@link KeyUse
 * KeyUse}, between the given indices, is there key in the PP?
 * <p>
 * Related commands:
 * <ul>
 * <li>{@link GEN02K0 GEN/02/K0}: Verify Key.</li>
 * <li>{@link GEN0420 GEN/04/20}: List Keys.</li>
 * <li>{@link GEN0421 GEN/04/21}: Key Usage.</li>
 * </ul>
 */
public final class GEN02K3 extends Command
{
  /** Command Id. */
  private static final String ID = "GEN";

  /** The desired {@link KeyType key type}. */
  final KeyType keyType;

  /** The desired {@link KeyUse key use}. */
  final KeyUse keyUse;

  /** The start index. */
  final int fromIdx;

  /** The final index. */
  final int toIdx;

  /**
   * Constructor.
   *
   * @param keyType The desired {@link KeyType key type}.
   * @param keyUse  The desired {@link KeyUse key use}.
   * @param fromIdx The start index.
   * @param toIdx   The final index.
   *
   * @throws IllegalArgumentException If {@code keyType} is {@code null}.
   * @throws IllegalArgumentException If {@code keyUse} is {@code null}.
   * @throws IllegalArgumentException If {@code fromIdx < 0 || fromIdx > 99}.
   * @throws IllegalArgumentException If {@code toIdx < 0 || toIdx > 99}.
   * @throws IllegalStateException    If {@code fromIdx > toIdx}.
   */
  @Deprecated
  public GEN02K3(KeyType keyType, KeyUse keyUse, int fromIdx, int toIdx)
  {
    // Both indices are written as two-digit numeric fields, so only 0 to 99 fit. The final fields
    // are assigned only after every check has passed.
    super(ID, false);

    if (keyType == null)
      throw new IllegalArgumentException("keyType cannot be null");
    this.keyType = keyType;

    if (keyUse == null)
      throw new IllegalArgumentException("keyUse cannot be null");
    this.keyUse = keyUse;

    if (fromIdx < 0 || fromIdx > 99)
      throw new IllegalArgumentException(String.format("Invalid fromIdx: %d (min: 0, max: 99)", fromIdx));
    if (toIdx < 0 || toIdx > 99)
      throw new IllegalArgumentException(String.format("Invalid toIdx: %d (min: 0, max: 99)", toIdx));
    // An inverted range raises IllegalStateException rather than IllegalArgumentException. Equal
    // indices are allowed and ask about a single key.
    if (fromIdx > toIdx)
      throw new IllegalStateException(String.format("Invalid range: [%d-%d]", fromIdx, toIdx));

    this.fromIdx = fromIdx;
    this.toIdx   = toIdx;
  }

  /**
   * Returns the desired {@link KeyType key type}.
   *
   * @return The desired {@link KeyType key type}.
   */
  public KeyType getKeyType()
  {
    return keyType;
  }

  /**
   * Returns the desired {@link KeyUse key use}.
   *
   * @return The desired {@link KeyUse key use}.
   */
  public KeyUse getKeyUse()
  {
    return keyUse;
  }

  /**
   * Returns the start index.
   *
   * @return The start index.
   */
  public int getFromIdx()
  {
    return fromIdx;
  }
  /**
   * Returns the final index.
   *
   * @return The final index.
   */
  public int getToIdx()
  {
    return toIdx;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected AbecsBuffer getCLRDATA()
  {
    // The sizes nest: 19 = CMDID (3) + CMDDATL (3) + 13. CMDDATL 13 = SUBSET (2) + CMDLEN (3) + 8.
    // CMDLEN 8 = "K3" (2) + type (1) + use (1) + two indices (2 each). Changing any field width
    // means updating all three numbers.
    final AbecsBuffer CLRDATA = new AbecsBuffer(19);

    CLRDATA.writeA(3, ID); // CMDID
    CLRDATA.writeN(3, 13); // CMDDATL
    CLRDATA.writeN(2, 2);  // SUBSET
    CLRDATA.writeN(3, 8);  // CMDLEN

    CLRDATA.writeA(2, "K3");   // Command
    // Key type and use codes are single digits, which matches every entry of both enums.
    CLRDATA.writeN(1, keyType.code); // G02K3_KEYTYPE
    CLRDATA.writeN(1, keyUse.code); // G02K3_KEYUSE
    CLRDATA.writeN(2, fromIdx);  // G02K3_IDXINI
    CLRDATA.writeN(2, toIdx);    // G02K3_IDXEND

    return CLRDATA;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Response readResponse(final Connection connection) throws IOException
  {
    return new Response(super.readResponse(connection));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Response send(final Connection connection) throws IOException
  {
    return (Response)super.send(connection);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return String.format("[%s/02/K3] { G02K3_KEYTYPE: %s, G02K3_KEYUSE: %s, G02K3_IDXINI: %d, G02K3_IDXEND: %d }", ID, keyType, keyUse, fromIdx, toIdx);
  }

  /**
   * List of supported {@link GEN02K3 key types}.
   */
  public enum KeyType
  {
    /** <code>MK_DES</code> (0): Master Key for <b>DES</b> (<i>deprecated</i>). */
    @Deprecated
    MK_DES(0),

    /** <code>MK_TDES</code> (1): Master Key for <b>3DES</b>. */
    MK_TDES(1),

    /** <code>DUKPT_DES</code> (2): DUKPT Key for <b>DES</b> (<i>deprecated</i>). */
    @Deprecated
    DUKPT_DES(2),

    /** <code>DUKPT_TDES</code> (3): DUKPT Key for <b>3DES</b>. */
    DUKPT_TDES(3);

    /** The code for this entry. */
    final int code;

    /**
     * Constructor.
     *
     * @param code The code for this entry.
     */
    KeyType(int code)
    {
      this.code = code;
    }

    /**
     * Returns this entry's name.
     *
     * @return This entry's name.
     */
    @Override
    public String toString()
    {
      return name();
    }
  }

  /**
   * List of supported {@link GEN02K3 key uses}.
   */
  public enum KeyUse
  {
    /** <code>PIN</code> (0): <b>PIN encryption</b> key. */
    PIN(0),

    /** <code>DATA</code> (1): <b>Message authentication/encryption/decryption</b> key. */
    DATA(1);

    /** The code for this entry. */
    final int code;

    /**
     * Constructor.
     *
     * @param code The code for this entry.
     */
    KeyUse(int code)
    {
      this.code = code;
    }

    /**
     * Returns this entry's name.
     *
     * @return This entry's name.
     */
    @Override
    public String toString()
    {
      return name();
    }
  }

  /**
   * Represents the response.
   */
  public static final class Response extends br.com.alvonia.gpinpad.Response
  {
    /** The returned keys' statuses. */
    final String statuses;

    /**
     * Constructor.
     *
     * @param response The superclass {@link br.com.alvonia.gpinpad.Response Response} instance.
     */
    Response(final br.com.alvonia.gpinpad.Response response)
    {
      // For any reply that is not a GEN reply with OK status, statuses stays null and both status
      // getters return null.
      super(response);

      // Ensure valid response
      if (!getId().equals(ID) || getStatus() != Status.OK)
      {
        this.statuses = null;
        return;
      }

      // Mark the payload buffer position
      final AbecsBuffer buffer = getPayloadData();
      // The finally block restores this position even when parsing throws, so the payload can be
      // read again from its start.
      final Buffer.State bufferState = buffer.mark();

      try
      {
        // Ignored
        buffer.readN(3);

        // The three-digit field gives the number of status bytes. Every byte must pass the numeric
        // range check, or the reply is rejected with ProtocolException.
        final byte keyStatuses[] = buffer.readB(buffer.readN(3).intValue());
        final int invIdx = Utils.getInvalidIndex(keyStatuses, AbecsBuffer.RANGE_N);
        if (invIdx != -1)
          throw new ProtocolException("Invalid G02K3_KEYST at index %d: 0x%02x", invIdx, keyStatuses[invIdx] & 0xFF);

        // ISO-8859-1 maps each byte to exactly one char, so charAt(i) in the getters is byte i of
        // the reply.
        final Charset charset = StandardCharsets.ISO_8859_1;
        this.statuses = new String(keyStatuses, charset);
      }
      finally
      {
        // Reset the payload buffer position
        buffer.reset(bufferState);
      }
    }

    /**
     * Returns the desired key's status.
     *
     * @param keyIdx The desired key's index.
     *
     * @return The desired key's status, or {@code null} if not applicable.
     */
    public KeyStatus getKeyStatus(int keyIdx)
    {
      if (statuses == null)
        return null;

      // keyIdx is a position in the returned status string, and a value outside it throws
      // StringIndexOutOfBoundsException. A digit with no KeyStatus entry, such as '3', yields
      // null.
      final char keyStatus = statuses.charAt(keyIdx);
      return KeyStatus.getInstance(keyStatus);
    }

    /**
     * Returns the desired key's status <i>raw</i> code.
     *
     * @param keyIdx The desired key's index.
     *
     * @return The desired key's status <i>raw</i> code, or {@code null} if not applicable.
     */
    public Byte getKeyStatusCode(int keyIdx)
    {
      if (statuses == null)
        return null;

      // The chars came from ISO-8859-1 decoding, so this cast gives back the original byte.
      return (byte)statuses.charAt(keyIdx);
    }

    /**
     * Returns the key status map.
     *
     * @return The key status map.
     */
    public String getMap()
    {
      return statuses;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GEN02K3 getCommand()
    {
      return (GEN02K3)super.getCommand();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
      String str = getId().equals("ERR") ? "ERR" : ID + "/02/K3";
      str = getStatus() != null ? String.format("[%s] RSP_STAT: ST_%s", str, getStatus().name()) : String.format("[%s] RSP_STAT: %d", str, getStatusCode());

      if (getStatus() != Status.OK)
        return str;

      return String.format("%s { G02K3_KEYST: \"%s\" }", str, statuses);
    }
  }

  /**
   * List of supported key statuses.
   */
  public enum KeyStatus
  {
    /** <code>0</code>: The {@link GEN02K3 key} was <b>not found</b> at the specified index. */
    NOT_FOUND('0'),

    /** <code>1</code>: The {@link GEN02K3 key} was <b>found</b> at the specified index. */
    FOUND('1'),

    /** <code>2</code>: The {@link KeyType key type} is <b>unsupported</b> by the <b>PP</b>. */
    UNSUPPORTED('2');

    /** The MAP that makes it easier to perform the lookup. */
    static final Map<Character, KeyStatus> MAP = new HashMap<>();

    /** The code for this entry. */
    final char code;

    /**
     * Returns a {@link KeyStatus status} instance for the specified code.
     *
     * @param code The key status code.
     *
     * @return The corresponding {@link KeyStatus status} instance, or {@code null} if not found.
     */
    static KeyStatus getInstance(char code)
    {
      // Returns null for any character other than '0', '1' or '2'.
      return MAP.get(code);
    }

    /**
     * Constructor.
     *
     * @param code The code for this entry.
     */
    KeyStatus(char code)
    {
      this.code = code;
    }

    /**
     * Returns this entry's name.
     *
     * @return This entry's name.
     */
    @Override
    public String toString()
    {
      return name();
    }

    // Initialize the MAP
    static
    {
      // The map is filled here rather than in the constructor, because enum constants are built
      // before the other static fields and MAP is still null at that point.
      for (KeyStatus status : values())
        MAP.put(status.code, status);
    }
  }
}
