package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The RMC command, carrying an optional message of up to 32 characters.
 */
public final class RMC extends Command
{
    /**
     * The CLRDATA layout is a 3-char ID, a 3-digit length that is always 32, then a 32-wide
     * message field. That gives 38 in total.
     */
    static final String ID = "RMC";
    static final int MESSAGE_MAX_LEN = 32;

    final String message;

    /**
     * Instantiates and configures a new {@link RMC} command for the specified message.
     *
     * @param message - The message that should be displayed on the optional display.
     */
    public RMC(String message)
    {
        super(ID, true);

        // A null message is allowed and is sent as an empty string.
        if (message != null)
        {
            // Unmappable characters become the charset's replacement byte before the RANGE_S
            // check.
            final byte[] latin1 = message.getBytes(StandardCharsets.ISO_8859_1);
            final int invalidIndex = Utils.getInvalidIndex(latin1, AbecsBuffer.RANGE_S);

            if (invalidIndex != -1)
            {
                throw new IllegalArgumentException(String.format("Invalid char (0x%02X) at index %d", latin1[invalidIndex] & 0xff, invalidIndex));
            }

            // Content is checked before length, so an invalid char is reported even in an overlong
            // message.
            if (message.length() > MESSAGE_MAX_LEN)
            {
                throw new IllegalArgumentException(String.format("Message is too long (max length: %d, given length: %d)", MESSAGE_MAX_LEN, message.length()));
            }
        }

        this.message = message;
    }

    /**
     * @return The message that should be displayed on the optional display.
     */
    public String getMessage()
    {
        return message;
    }

    @Override
    protected AbecsBuffer getCLRDATA()
    {
        // The declared length is always MESSAGE_MAX_LEN, whatever the actual message length.
        return new AbecsBuffer(3 + 3 + MESSAGE_MAX_LEN).writeA(3, ID).writeN(3, MESSAGE_MAX_LEN).writeS(MESSAGE_MAX_LEN, (message != null) ? message : "");
    }

    @Override
    public Response send(Connection connection) throws IOException
    {
        return super.send(connection);
    }

    @Override
    public Response readResponse(Connection connection) throws IOException
    {
        return super.readResponse(connection);
    }

    @Override
    public String toString()
    {
        return String.format("%s { RMC_MSG: \"%s\" }", super.toString(), (message != null) ? message : "");
    }
}
