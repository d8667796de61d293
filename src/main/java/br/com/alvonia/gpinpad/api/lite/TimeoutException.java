package br.com.alvonia.gpinpad.api.lite;

import java.io.IOException;

/**
 * Exception for timeout events.
 *
 * This exception is thrown when read timeout events happen, mainly.
 *
 */
public class TimeoutException extends IOException {

    /**
     * Default constructor.
     */
    public TimeoutException() {
        // Do nothing
    }

    /**
     * Constructor that accepts a root cause.
     *
     * @param cause Root cause
     */
    public TimeoutException(Throwable cause) {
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
    public TimeoutException(String fmt, Object... args) {
        // With no arguments the text is used as is, so a literal '%' needs no escaping and cannot
        // cause a format error.
        super(args.length != 0 ? String.format(fmt, args) : fmt);
    }
}
