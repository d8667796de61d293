package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Locale;

/**
 * Helper class that implements the {@code GEN/04/02} command: Communication
 * with the ICC.
 * <p>
 * Communicates with the ICC through the specified slot.<br>
 * This command supports cards at SLOT <code>0</code>, <code>1</code>, and
 * <code>2</code>, and T0 protocol. The SLOT <code>2</code> refers to a SAM
 * connected to the PP (inside or outside the pinpad.)<br>
 * This is used to send APDU commands that will be processed by the ICC via this
 * transparent communication.
 * <p>
 * <strong>Important</strong>:
 * <ul>
 * <li>If the ICC is not energized, this method will trigger the ICC activation
 * before processing the APDU command (the same as calling
 * {@link GEN0401 GEN/04/01}.) When the response to activation presents only the
 * status word without any of the data bytes <code>(G0402_RSPDAT)</code>, the
 * response should not be considered as the response to the APDU command. In
 * this case, it is necessary to send the command again.</li>
 * <li>The field related to the APDU command is in hexadecimal, which means that
 * each byte will be converted to a character pair in the range from "00" to
 * "FF".</li>
 * <li>The {@code GEN/04/21} command is not recognized by this command and the
 * ICC is turned off.</li>
 * </ul>
 */
public final class GEN0402 extends Command
{
  /** Command Id. */
  private static final String ID = "GEN";

  /** The slot number: {@code 0} (ICC), {@code 1} (MSC), or {@code 2} (SAM). */
  private final int slot;

  /** The T0 APDU command (ISO 7816) in <i>hexadecimal</i> format. */
  private final String apdu;

  /** The data bytes in <i>hexadecimal</i> format. */
  private final String cmdDat;

  /** The expected number of bytes to be received from the VPOS. */
  private final int le;

  /** The {@link Command.Builder CLRDATA builder}. */
  private final Command.Builder builder = new Command.Builder()
  {
    @Override
    protected AbecsBuffer buildCLRDATA()
    {
      // Null data is sent as an empty field with LDAT 0.
      final String non_null_cmdDat = cmdDat == null ? "" : cmdDat;
      final int cmdDat_len = non_null_cmdDat.length();

      // The buffer is 28 + n = CMDID (3) + CMDDATL (3) + 22 + n. CMDDATL = SUBSET (2) + CMDLEN (3)
      // + 17 + n. CMDLEN = "02" (2) + slot (1) + APDU (8) + LDAT (3) + n + LE (3). For 10 hex
      // characters of data: LDAT 5, CMDLEN 27, CMDDATL 32, buffer 38.
      final AbecsBuffer CLRDATA = new AbecsBuffer(28 + cmdDat_len);
      CLRDATA.writeA(3, ID);  // CMDID
      CLRDATA.writeN(3, 22 + cmdDat_len);  // CMDDATL
      CLRDATA.writeN(2, 4);

      CLRDATA.writeN(3, 17 + cmdDat_len);  // CMDLEN
      CLRDATA.writeA(2, "02");       // Command

      CLRDATA.writeN(1, slot); // G0402_SLOT
      CLRDATA.writeH(8, apdu); // G0402_APDU
      // LDAT counts bytes, which is half the number of hex characters.
      CLRDATA.writeN(3, cmdDat_len / 2); // G0402_LDAT
      CLRDATA.writeH(cmdDat_len, non_null_cmdDat); // G0402_CMDDAT
      CLRDATA.writeN(3, le);   // G0402_LE

      return CLRDATA;
    }
  };

  /**
   * Constructor.
   *
   * @param slot   The slot number: {@code 0} (ICC), {@code 1} (MSC), or {@code 2} (SAM).
   * @param apdu   The T0 APDU command (ISO 7816) in <i>hexadecimal</i> format.
   * @param cmdDat The data bytes in <i>hexadecimal</i> format.
   * @param le     The expected number of bytes to be received from the VPOS.
   *
   * @throws IllegalArgumentException If {@code slot < 0 || slot > 8}.
   * @throws IllegalArgumentException If {@code apdu} is {@code null}, empty, or invalid.
   * @throws IllegalArgumentException If {@code cmdDat} is invalid.
   * @throws IllegalArgumentException If {@code le < 0 || le > 256}.
   */
  @Deprecated
  public GEN0402(int slot, final String apdu, final String cmdDat, int le)
  {
    super(ID, false);

    // The slot is written as one digit. This constructor accepts 0 to 8.
    if (slot < 0 || slot > 8)
      throw new IllegalArgumentException(String.format("Invalid G0402_SLOT: %d (min: 0, max: 8)", slot));

    try
    {
      // Null and blank values are rejected first, so the length check and the upper-casing below
      // never see null. The catch adds the same prefix as for validateH messages.
      if (apdu == null || apdu.trim().isEmpty())
        throw new IllegalArgumentException("Null/empty value");
      // Exactly 8 hex characters, the four APDU header bytes.
      if (apdu.length() != 8)
        throw new IllegalArgumentException(String.format("Invalid length: %d (expected: 8)", apdu.length()));

      Command.Builder.validateH(8, apdu);
    }
    catch (IllegalArgumentException e)
    {
      String msg = e.getMessage();
      throw new IllegalArgumentException("Invalid G0402_APDU: " + Character.toLowerCase(msg.charAt(0)) + msg.substring(1));
    }

    try
    {
      // 510 hex characters is 255 bytes, which the three-digit LDAT can hold.
      Command.Builder.validateH(510, cmdDat);
    }
    catch (IllegalArgumentException e)
    {
      String msg = e.getMessage();
      throw new IllegalArgumentException("Invalid G0402_CMDDAT: " + Character.toLowerCase(msg.charAt(0)) + msg.substring(1));
    }

    // LE is written as three digits, and 0 to 256 is accepted.
    if (le < 0 || le > 256)
      throw new IllegalArgumentException(String.format("Invalid G0402_LE: %d (min: 0, max: 256)", le));

    this.slot   = slot;
    this.apdu   = apdu.toUpperCase(Locale.ROOT);
    this.cmdDat = cmdDat == null ? null : cmdDat.toUpperCase(Locale.ROOT);
    this.le     = le;
  }

  /**
   * Returns the slot number: {@code 0} (ICC), {@code 1} (MSC), or {@code 2} (SAM).
   *
   * @return The slot number: {@code 0} (ICC), {@code 1} (MSC), or {@code 2} (SAM).
   */
  public int getSlot()
  {
    return slot;
  }

  /**
   * Returns the T0 APDU command (ISO 7816) in <i>hexadecimal</i> format.
   *
   * @return The T0 APDU command (ISO 7816) in <i>hexadecimal</i> format.
   */
  public String getAPDU()
  {
    return apdu;
  }

  /**
   * Returns the data bytes in <i>hexadecimal</i> format.
   *
   * @return The data bytes in <i>hexadecimal</i> format.
   */
  public String getCmdDat()
  {
    return cmdDat;
  }

  /**
   * Returns the expected number of bytes to be received from the VPOS.
   *
   * @return The expected number of bytes to be received from the VPOS.
   */
  public int getLe()
  {
    return le;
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
  protected Response readResponse(final Connection connection) throws IOException
  {
    return new Response(super.readResponse(connection));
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
  public String toString()
  {
    return String.format("[%s/04/02] { G0402_SLOT: %d, G0402_APDU: %s, G0402_CMDDAT: %s, G0402_LE: %d }", ID, slot, apdu, cmdDat == null ? "(null)" : cmdDat.isEmpty() ? "\"\"" : cmdDat, le);
  }

  /**
   * Represents the response.
   */
  public static final class Response extends br.com.alvonia.gpinpad.Response
  {
    /** The slot number: {@code 0} (ICC), {@code 1} (MSC) or {@code 2} (SAM). */
    private final int slot;

    /** The status word returned by the ICC in <i>hexadecimal</i> format. */
    private final String sw;

    /** The data bytes returned by the ICC in <i>hexadecimal</i> format. */
    private final String rspDat;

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
        // The -1 slot and null fields mark a reply that is not an OK GEN reply.
        this.slot   = -1;
        this.sw     = null;
        this.rspDat = null;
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

        // The slot is one digit, and SW is always 4 hex characters, two bytes.
        this.slot = buffer.readN(1).intValue();

        // SW field
        this.sw = buffer.readH(4, false);

        // RSPDAT field (LVAR), which may or may not be present
        final int rspDatLength = buffer.readN(3).intValue() * 2;
        // The three-digit length counts bytes and is doubled to get hex characters. A zero length
        // gives an empty string, which is the activation-only reply after which the command must
        // be sent again.
        this.rspDat = buffer.readH(rspDatLength, false);
      }
      finally
      {
        // Reset the payload buffer position
        buffer.reset(bufferState);
      }
    }

    /**
     * Returns the slot number: {@code 0} (ICC), {@code 1} (MSC) or {@code 2} (SAM).
     *
     * @return The slot number: {@code 0} (ICC), {@code 1} (MSC) or {@code 2} (SAM).
     */
    public int getSlot()
    {
      return slot;
    }

    /**
     * Returns the status word returned by the ICC in <i>hexadecimal</i> format.
     *
     * @return The status word returned by the ICC in <i>hexadecimal</i> format.
     */
    public String getSW()
    {
      return sw;
    }

    /**
     * Returns the data bytes returned by the ICC in <i>hexadecimal</i> format.
     *
     * @return The data bytes returned by the ICC in <i>hexadecimal</i> format.
     */
    public String getRspDat()
    {
      return rspDat;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GEN0402 getCommand()
    {
      return (GEN0402)super.getCommand();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
      String str = getId().equals("ERR") ? "ERR" : ID + "/04/02";
      str = getStatus() != null ? String.format("[%s] RSP_STAT: ST_%s", str, getStatus().name()) : String.format("[%s] RSP_STAT: %d", str, getStatusCode());

      if (getStatus() != Status.OK)
        return str;

      return String.format("%s { G0402_SLOT: %d, G0402_SW: %s, G0402_RSPDAT: %s }", str,  slot, sw, rspDat.isEmpty() ? "\"\"" : rspDat);
    }
  }
}
