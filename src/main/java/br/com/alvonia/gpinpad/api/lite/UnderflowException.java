package br.com.alvonia.gpinpad.api.lite;

/**
 * Exception used to indicate an underflow event.
 *
 * <p>This exception is thrown when a method should read or write a
 * value from a buffer instance whose limit was reached.</p>
 *
 * @see Buffer
 */
@SuppressWarnings("WeakerAccess")
public class UnderflowException extends RuntimeException {

    /**
     * Default constructor.
     */
    public UnderflowException() {
        // Do nothing
    }

    /**
     * Constructor that accepts a formatted message.
     *
     * This constructor behaves exactly like {@link String#format}.
     *
     * @param fmt Message format
     * @param args Arguments referenced by format
     */
    public UnderflowException(String fmt, Object... args) {
        // With no arguments the text is used as is, so a literal '%' needs no escaping and cannot
        // cause a format error.
        super(args.length != 0 ? String.format(fmt, args) : fmt);
    }

    /**
     * Constructor that accepts a root cause.
     *
     * @param cause Root cause
     */
    public UnderflowException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor that accepts a root cause and a formatted message.
     *
     * This constructor behaves exactly like {@link String#format}.
     *
     * @param cause Root cause
     * @param fmt Message format
     * @param args Arguments referenced by format
     */
    public UnderflowException(Throwable cause, String fmt, Object... args) {
        // The cause is kept alongside the message. As above, the text is only formatted when
        // arguments are given, so a bare '%' with no arguments is safe.
        super(args.length != 0 ? String.format(fmt, args) : fmt, cause);
    }
}
