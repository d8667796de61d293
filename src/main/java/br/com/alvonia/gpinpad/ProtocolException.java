/*
 * Unchecked exception for malformed protocol data, built from a cause or a formatted message.
 */
package br.com.alvonia.gpinpad;

public class ProtocolException extends RuntimeException
{
    public ProtocolException(Throwable cause)
    {
        super(cause);
    }

    public ProtocolException(String format, Object... args)
    {
        // With no arguments, the format text is used verbatim, so a "%" in it is never parsed.
        super((args.length != 0) ? String.format(format, args) : format);
    }
}
