package br.com.alvonia.gpinpad.api.lite;

/**
 * Exception used to signal a violation of the ABECS protocol.
 *
 * <p>
 * This exception is thrown when the requirements defined by the ABECS
 * protocol were not properly implemented.
 *
 */
@SuppressWarnings("WeakerAccess")
public class ProtocolException extends RuntimeException {

    /**
     * Constructor that accepts a root cause.
     *
     * @param cause Root exception
     */
    public ProtocolException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor that accepts a formatted message.
     *
     * This constructor behaves exactly like {@link String#format}.
     *
     * @param fmt Message format
     * @param args Arguments referenced by format
     */
    public ProtocolException(String fmt, Object... args) {
        // With no arguments the text is used as is, so a message holding a literal '%' needs no
        // escaping and cannot cause a format error.
        super(args.length != 0 ? String.format(fmt, args) : fmt);
    }
}
