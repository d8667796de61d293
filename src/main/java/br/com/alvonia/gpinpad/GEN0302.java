package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Locale;

/**
 * Helper class that implements the {@code GEN/03/02} command: Start Transaction.
 * <p>
 * Signals to the terminal that will be starting a new transaction.
 * It also validates if the PP's EMV validation parameters match those sent by
 * the PDV Software and sends additional data if any. The PP has until the
 * end of the transaction, that is, until the online processing, to proceed
 * with the EMV validation and after that it terminates the validation process
 * automatically.
 * <p>
 * Important:
 * <ul>
 * <li>{@code GEN/04/01} is not recognized by this command.</li>
 * </ul>
 */
public final class GEN0302 extends Command
{
  /** Command Id. */
  private static final String ID = "GEN";

  /** The EMV tags for validate EMV parameters. */
  private final String tags;

  /** The {@link Command.Builder CLRDATA builder}. */
  private final Command.Builder builder = new Command.Builder()
  {
    @Override
    protected AbecsBuffer buildCLRDATA()
    {
      // A null tag list is sent as an empty field. The buffer is 13 + n = CMDID (3) + CMDDATL (3)
      // + 7 + n, where CMDDATL = SUBSET (2) + CMDLEN (3) + "02" (2) + n. For 6 tag characters:
      // CMDDATL 13, CMDLEN 8, buffer 19.
      final String non_null_tags = tags == null ? "" : tags;
      final int tags_len = non_null_tags.length();

      final AbecsBuffer CLRDATA = new AbecsBuffer(13 + tags_len);
      CLRDATA.writeA(3, ID);  // CMDID
      CLRDATA.writeN(3, 7 + tags_len);  // CMDDATL
      CLRDATA.writeN(2, 3);

      CLRDATA.writeN(3, 2 + tags_len);  // CMDLEN
      CLRDATA.writeA(2, "02");
      CLRDATA.writeH(tags_len, non_null_tags);

      return CLRDATA;
    }
  };

  /**
   * Constructor.
   *
   * @param tags The EMV tags for validate EMV parameters.
   *
   * @throws IllegalArgumentException If {@code tags} is invalid.
   */
  @Deprecated
  public GEN0302(final String tags)
  {
    super(ID, false);

    try
    {
      Command.Builder.validateH(256, tags);
    }
    catch (IllegalArgumentException e)
    {
      // Keeps the inner message but lowercases its first letter so it reads on after the "Invalid
      // tags:" prefix.
      String msg = e.getMessage();
      throw new IllegalArgumentException("Invalid tags: " + Character.toLowerCase(msg.charAt(0)) + msg.substring(1));
    }

    // Locale.ROOT keeps the upper-casing of hex letters independent of the default locale. Null
    // stays null.
    this.tags = tags == null ? null : tags.toUpperCase(Locale.ROOT);
  }

  /**
   * Returns the EMV tags for validate EMV parameters.
   *
   * @return The EMV tags for validate EMV parameters.
   */
  public String getTags()
  {
    return tags;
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
    return String.format("[%s/03/02] { G0302_TAGS: %s }", ID, tags == null ? "(null)" : tags.isEmpty() ? "\"\"" : tags);
  }

  /**
   * Represents the response.
   */
  public static final class Response extends br.com.alvonia.gpinpad.Response
  {
    /** List of EMVDAT. */
    private final String emvDat;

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
        // For a non-OK or non-GEN reply the EMV data stays null, and toString returns before
        // reading it.
        this.emvDat = null;
        return;
      }

      // Mark the payload buffer position
      final AbecsBuffer buffer = getPayloadData();
      final Buffer.State bufferState = buffer.mark();

      try
      {
        // This length covers the ignored three-digit field that follows plus the EMV data, hence
        // the minus 3. A length of 10 leaves 7 hex characters of EMVDAT.
        final int payloadLength = buffer.readN(3).intValue();

        // Ignored
        buffer.readN(3);
        this.emvDat = buffer.readH(payloadLength - 3, false);
      }
      finally
      {
        // Reset the payload buffer position
        buffer.reset(bufferState);
      }
    }

    /**
     * Returns the EMV validation parameters from the PP, all according to the
     * EMV Block described in the appendix.
     *
     * @return The EMV validation parameters from the PP.
     */
    public String getEmvDat()
    {
      return emvDat;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GEN0302 getCommand()
    {
      return (GEN0302)super.getCommand();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
      String str = getId().equals("ERR") ? "ERR" : ID + "/03/02";
      str = getStatus() != null ? String.format("[%s] RSP_STAT: ST_%s", str, getStatus().name()) : String.format("[%s] RSP_STAT: %d", str, getStatusCode());

      if (getStatus() != Status.OK)
        return str;

      return String.format("%s { G0302_EMVDAT: %s }", str, emvDat.isEmpty() ? "\"\"" : emvDat);
    }
  }
}
