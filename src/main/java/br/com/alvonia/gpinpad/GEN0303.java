package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Locale;

/**
 * Helper class that implements the {@code GEN/03/03} command: Process Input.
 * <p>
 * Encrypts the last received data by calling the last command. The data is
 * encrypted using the DWK within the PP, that is, the PP does not use the
 * DUKPT key in this case. (The DUKPT key is only used to generate the KSN,
 * which is included in the Response, and to encrypt the input field related
 * to the last received command.)<br>
 * This command is only used for testing purposes, specifically to perform
 * previous encryption and verify that the data is as expected.
 * <p>
 * Important:
 * <ul>
 * <li>This command should only be used on the last {@link GEN0301 GEN/03/01}
 * command response reception.</li>
 * <li>This command cannot encrypt large amounts of data, more than 2KB,
 * otherwise the {@code GEN_ERR_OVERFLOW} error will be returned (correct
 * data but amount greater than 2KB).</li>
 * <li>Data of {@code amount < 36 bytes} will throw exception (incorrect
 * amount).</li>
 * <li>It is necessary to guarantee that after the reception of the data is
 * performed the data encryption without failures. If there are any failures,
 * it may result on losing the DUKPT data and it will be necessary to configure
 * its keys once again.</li>
 * </ul>
 * <p>
 * Related commands:
 * <ul>
 * <li>{@link GEN0301     GEN/03/01}: Encrypt Data.</li>
 * <li>{@link GEN0304     GEN/03/04}: Get Data.</li>
 * <li>{@link DWK.WkPAN   DWK/01/P/AN}: Write Key.</li>
 * <li>{@link DUKPT.WkPAN DUKPT/01/P/AN}: Write Key.</li>
 * <li>{@link KCV.WkPAN   KCV/02/P/AN}: Key Check Value.</li>
 * </ul>
 */
public final class GEN0303 extends Command
{
  /** Command Id. */
  private static final String ID = "GEN";

  /** Block index (<code>[0-99]</code>). */
  private final int index;

  /** Plain text to be encrypted. */
  private final String input;

  /**
   * When provided, this instance indicates the DES method to use, as well
   * as the secret key to decrypt the {@link #input}.
   */
  DWK.WkPAN wkPAN;

  /**
   * Constructor.
   *
   * @param index Block index (<code>[0-99]</code>).
   * @param input Plain text to be encrypted.
   *
   * @throws IllegalArgumentException If {@code index < 0 || index > 99}.
   * @throws IllegalArgumentException If {@code input.length() % 16 != 0}.
   * @throws IllegalArgumentException If {@code input} is invalid.
   */
  @Deprecated
  public GEN0303(int index, final String input)
  {
    super(ID, false);

    if (index < 0 || index > 99)
      throw new IllegalArgumentException(String.format("Invalid index: %d (min: 0, max: 99)", index));

    final String non_null_input = input == null ? "" : input;

    // The length must be a multiple of 16 hex characters, that is whole 8-byte DES blocks, because
    // getCLRDATA may pass the input through ECB decryption. Null and empty inputs pass as length
    // 0.
    if (non_null_input.length() % 16 != 0)
      throw new IllegalArgumentException(String.format("Invalid input length: %d (must be a multiple of 16)", non_null_input.length()));

    try
    {
      Command.Builder.validateH(256, non_null_input);
    }
    catch (IllegalArgumentException e)
    {
      String msg = e.getMessage();
      throw new IllegalArgumentException(String.format("Invalid input: %s", Character.toLowerCase(msg.charAt(0)) + msg.substring(1)));
    }

    this.index = index;
    // Null stays null here and is sent as an empty field.
    this.input = input == null ? null : input.toUpperCase(Locale.ROOT);
  }

  /**
   * Returns the block index (<code>[0-99]</code>).
   *
   * @return The block index (<code>[0-99]</code>).
   */
  public int getIndex()
  {
    return index;
  }

  /**
   * Returns the plain text to be encrypted.
   *
   * @return The plain text to be encrypted.
   */
  public String getInput()
  {
    return input;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Response send(final Connection connection) throws IOException
  {
    synchronized(this)
    {
      // The key is looked up again on every send, so getCLRDATA uses the key stored on the
      // connection being sent on. When there is none, the input goes out as given. The lock is
      // held until the packet is sent, so a send from another thread cannot swap the key first.
      wkPAN = (DWK.WkPAN)connection.attributes.get(DWK.ATTR_WK_PAN);

      return (Response)super.send(connection);
    }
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
    final String non_null_input = input == null ? "" : input;
    final int input_len = non_null_input.length();

    // The buffer is 16 + n = CMDID (3) + CMDDATL (3) + 10 + n. CMDDATL = SUBSET (2) + CMDLEN (3) +
    // 5 + n. CMDLEN = "03" (2) + subset (1) + index (2) + n. For a 32-character input: CMDDATL 42,
    // CMDLEN 37, buffer 48.
    final AbecsBuffer CLRDATA = new AbecsBuffer(16 + input_len);
    CLRDATA.writeA(3, ID);  // CMDID
    CLRDATA.writeN(3, 10 + input_len);  // CMDDATL
    CLRDATA.writeN(2, 3);

    CLRDATA.writeN(3, 5 + input_len);  // CMDLEN
    CLRDATA.writeA(2, "03");        // SCMDID

    CLRDATA.writeN(1, 3);           // G0303_SUBSET
    CLRDATA.writeN(2, index);

    synchronized(this)
    {
      if (wkPAN == null)
        // Write input as-is (clear-text)
        CLRDATA.writeH(input_len, non_null_input);
      else
      {
        // Decrypt with the specified DWK key and DES method
        final byte clear[] = Utils.Hex.fromHex(non_null_input);
        // ECB decryption keeps the length, so the hex result fills exactly the input_len
        // characters already declared in CMDLEN.
        final byte encrypted[] = wkPAN.method.getCipher(wkPAN.key).decryptECB(clear);

        CLRDATA.writeH(input_len, Utils.Hex.toHex(encrypted));
      }

      return CLRDATA;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return String.format("[%s/03/03] { G0303_IDX: %d, G0303_INPUT: %s }", ID, index, input);
  }

  /**
   * Represents the response.
   */
  public static final class Response extends br.com.alvonia.gpinpad.Response
  {
    /** The {@link DUKPT#DUKPT_TDES 3DES} KSN in <i>hexadecimal</i> format. */
    private final String ksn;

    /** Output from the encryption command. */
    private final String output;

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
        // Both fields stay null for a reply that is not an OK GEN reply.
        this.ksn = null;
        this.output = null;
        return;
      }

      // Mark the payload buffer position
      final AbecsBuffer buffer = getPayloadData();
      final Buffer.State bufferState = buffer.mark();

      try
      {
        // Ignored
        buffer.readN(3);

        // cmdLength counts the 20-character KSN plus the output. A value of 36 leaves 16 hex
        // characters of output.
        final int cmdLength = buffer.readN(3).intValue();
        this.ksn = buffer.readH(20, false);
        this.output = buffer.readH(cmdLength - 20, false);
      }
      finally
      {
        // Reset the payload buffer position
        buffer.reset(bufferState);
      }
    }

    /**
     * Returns the {@link DUKPT#DUKPT_TDES 3DES} KSN in <i>hexadecimal</i> format.
     *
     * @return The {@link DUKPT#DUKPT_TDES 3DES} KSN in <i>hexadecimal</i> format.
     */
    public String getKSN()
    {
      return this.ksn;
    }

    /**
     * Returns the output from the encryption command.
     *
     * @return The output from the encryption command.
     */
    public String getOutput()
    {
      return this.output;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GEN0303 getCommand()
    {
      return (GEN0303)super.getCommand();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
      String str = getId().equals("ERR") ? "ERR" : ID + "/03/03";
      str = getStatus() != null ? String.format("[%s] RSP_STAT: ST_%s", str, getStatus().name()) : String.format("[%s] RSP_STAT: %d", str, getStatusCode());

      if (getStatus() != Status.OK)
        return str;

      return String.format("%s { G0303_KSN: %s, G0303_OUTPUT: %s }", str, ksn, output);
    }
  }
}
