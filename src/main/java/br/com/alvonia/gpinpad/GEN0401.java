package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class that implements the {@code GEN/04/01} command: IC Activation.
 * <p>
 * Controls the ICC slot power supply energization state.
 * <p>
 * Important:
 * <ul>
 * <li>The {@link GEN0421 GEN/04/21} command is not recognized by this command.</li>
 * </ul>
 */
public final class GEN0401 extends Command
{
  /** Command Id. */
  private static final String ID = "GEN";

  /** The requested {@link Operation operation}. */
  private final Operation operation;

  /** The slot number. */
  private final int slot;

  /** The {@link Command.Builder CLRDATA builder}. */
  private final Command.Builder builder = new Command.Builder()
  {
    @Override
    protected AbecsBuffer buildCLRDATA()
    {
      // The buffer is 15 = CMDID (3) + CMDDATL (3) + 9. CMDDATL 9 = SUBSET (2) + CMDLEN (3) + 4.
      // CMDLEN 4 = "01" (2) + operation (1) + slot (1). Operation codes 1 to 4 and slots 0 to 9
      // each fit their single digit.
      final AbecsBuffer CLRDATA = new AbecsBuffer(15);
      CLRDATA.writeA(3, ID);  // CMDID
      CLRDATA.writeN(3, 9);   // CMDDATL
      CLRDATA.writeN(2, 4);
      CLRDATA.writeN(3, 4);   // CMDLEN

      CLRDATA.writeA(2, "01"); // Command
      CLRDATA.writeN(1, operation.code); // G0401_OPER
      CLRDATA.writeN(1, slot); // G0401_SLOT

      return CLRDATA;
    }
  };

  /**
   * Constructor.
   *
   * @param operation The requested {@link Operation operation}.
   * @param slot      The slot number.
   *
   * @throws IllegalArgumentException If {@code operation} is {@code null}.
   * @throws IllegalArgumentException If {@code slot < 0 || slot > 9}.
   */
  @Deprecated
  public GEN0401(final Operation operation, int slot)
  {
    super(ID, false);

    if (operation == null)
      throw new IllegalArgumentException("Operation cannot be null");
    // The slot is written as a single digit, hence 0 to 9.
    if (slot < 0 || slot > 9)
      throw new IllegalArgumentException(String.format("Invalid slot: %d (min: 0, max: 9)", slot));

    this.operation = operation;
    this.slot = slot;
  }

  /**
   * Returns the requested {@link Operation operation}.
   *
   * @return The requested {@link Operation operation}.
   */
  public Operation getOperation()
  {
    return operation;
  }

  /**
   * Returns the slot number.
   *
   * @return The slot number.
   */
  public int getSlot()
  {
    return slot;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected AbecsBuffer getCLRDATA()
  {
    return builder.getCLRDATA();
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
    // The constructor guarantees a non-null operation, so reading its code here cannot fail.
    return String.format("[%s/04/01] { G0401_OPER: %d (%s), G0401_SLOT: %d }", ID, operation.code, operation.name(), slot);
  }

  /**
   * List of supported energization commands.
   */
  public enum Operation
  {
    /** <code>POWER_ON</code> (1): ICC Slot Power On. */
    POWER_ON(1),

    /** <code>RESET</code> (2): ICC Slot Reset. */
    RESET(2),

    /** <code>POWER_OFF</code> (3): ICC Slot Power Off. */
    POWER_OFF(3),

    /** <code>GET_STATUS</code> (4): ICC Slot Get Status. */
    GET_STATUS(4);

    /** The MAP that makes it easier to perform the lookup. */
    private static final Map<Integer, Operation> MAP = new HashMap<>();

    /**
     * Returns a {@link Operation operation} instance for the specified code.
     *
     * @param code The command code.
     *
     * @return The corresponding {@link Operation operation} instance, or {@code null} if not found.
     */
    public static Operation getInstance(final int code)
    {
      // Returns null for any code outside 1 to 4.
      return MAP.get(code);
    }

    /** The code for this entry. */
    private final int code;

    /**
     * Constructor.
     *
     * @param code The code for this entry.
     */
    Operation(final int code)
    {
      this.code = code;
    }

    /**
     * Returns the code for this entry.
     *
     * @return The code for this entry.
     */
    public int getCode()
    {
      return code;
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
      // Filled here rather than in the constructor, because MAP is still null while the enum
      // constants are being built.
      for (Operation command : values())
        MAP.put(command.code, command);
    }
  }

  /**
   * Represents the response.
   */
  public static final class Response extends br.com.alvonia.gpinpad.Response
  {
    /** The slot number. */
    private final int slot;

    /** The ICC status as <i>raw</i> code. */
    private final int iccStatusCode;

    /** The ATR. */
    private final String atr;

    /**
     * Constructor.
     *
     * @param response The superclass {@link br.com.alvonia.gpinpad.Response Response} instance.
     */
    private Response(final br.com.alvonia.gpinpad.Response response)
    {
      super(response);

      // Ensure valid response
      if (!getId().equals(ID) || getStatus() != Status.OK)
      {
        // The -1 values and the null ATR mark a reply that is not an OK GEN reply. getIccStatus
        // then returns null.
        this.slot          = -1;
        this.iccStatusCode = -1;
        this.atr           = null;
        return;
      }

      // Mark the payload buffer position
      final AbecsBuffer buffer = getPayloadData();
      final Buffer.State bufferState = buffer.mark();

      try
      {
        // Ignored
        buffer.readN(3);

        // Ignored
        buffer.readN(3);

        // Slot and ICC status are one digit each.
        this.slot = buffer.readN(1).intValue();

        this.iccStatusCode = buffer.readN(1).intValue();

        // ATR is LVAR
        final int atrLength = buffer.readN(2).intValue() * 2;
        // The two-digit length counts ATR bytes and is doubled to get hex characters. The field
        // itself is always a fixed 72 hex characters (36 bytes), so it is read in full and then
        // cut. A length of 12 keeps 24 characters and drops 48. A length above 36 makes substring
        // throw StringIndexOutOfBoundsException.
        this.atr = buffer.readH(72, false).substring(0, atrLength);
      }
      finally
      {
        // Reset the payload buffer position
        buffer.reset(bufferState);
      }
    }

    /**
     * Returns the GEN0401 slot number.
     *
     * @return The GEN0401 slot number.
     */
    public int getSlot()
    {
      return slot;
    }

    /**
     * Returns the ICC status as <i>raw</i> code.
     *
     * @return The ICC status as <i>raw</i> code.
     */
    public int getIccStatusCode()
    {
      return iccStatusCode;
    }

    /**
     * Returns the ICC status as {@link IccStatus status}, or {@code null} if not found.
     *
     * @return The ICC status as {@link IccStatus status}, or {@code null} if not found.
     */
    public IccStatus getIccStatus()
    {
      // Codes outside 0 to 4, including the -1 of a failed reply, give null.
      return IccStatus.getInstance(iccStatusCode);
    }

    /**
     * Returns the ATR.
     *
     * @return The ATR.
     */
    public String getATR()
    {
      return atr;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GEN0401 getCommand()
    {
      return (GEN0401)super.getCommand();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
      String str = getId().equals("ERR") ? "ERR" : ID + "/04/01";
      str = getStatus() != null ? String.format("[%s] RSP_STAT: ST_%s", str, getStatus().name()) : String.format("[%s] RSP_STAT: %d", str, getStatusCode());

      if (getStatus() != Status.OK)
        return str;

      // An unknown status code is printed without a name.
      final IccStatus iccStatus = getIccStatus();

      return String.format
      (
        "%s { G0401_SLOT: %d, G0401_STAT: %d%s, G0401_ATR: %s }",
        str,
        slot,
        iccStatusCode,
        iccStatus == null ? "" : String.format(" (%s)", iccStatus.name()),
        atr
      );
    }
  }

  /**
   * List of supported ICC status.
   */
  public enum IccStatus
  {
    /** <code>ABSENT</code> (<code>0</code>): No ICC is present. */
    ABSENT(0),

    /** <code>PRESENT</code> (<code>1</code>): ICC present, but power supply off. */
    PRESENT(1),

    /** <code>MUTE</code> (<code>2</code>): ICC energized, but no response to initialization. */
    MUTE(2),

    /** <code>ACTIVE</code> (<code>3</code>): ICC is in use and with ATR response. */
    ACTIVE(3),

    /** <code>NO_RESPONSE</code> (<code>4</code>): ICC reader does not respond. */
    NO_RESPONSE(4);

    /** The MAP that makes it easier to perform the lookup. */
    private static final Map<Integer, IccStatus> MAP = new HashMap<>();

    /**
     * Returns a {@link IccStatus ICC status} instance for the specified code.
     *
     * @param code The ICC status code.
     *
     * @return The corresponding {@link IccStatus ICC status} instance, or {@code null} if not found.
     */
    public static IccStatus getInstance(final int code)
    {
      return MAP.get(code);
    }

    /** The code for this entry. */
    private final int code;

    /**
     * Constructor.
     *
     * @param code The code for this entry.
     */
    IccStatus(final int code)
    {
      this.code = code;
    }

    /**
     * Returns the code for this entry.
     *
     * @return The code for this entry.
     */
    public int getCode()
    {
      return code;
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
      // Filled in the static block for the same reason as in Operation: MAP is not yet set while
      // constants are built.
      for (IccStatus value : values())
        MAP.put(value.code, value);
    }
  }
}
