/*
 * Unchecked exception raised when fewer objects remain to iterate than needed. The message
 * constructors call String.format only when arguments are given, so a message without arguments
 * keeps any % characters unchanged.
 */
package br.com.alvonia.gpinpad;

/**
 * Indica que há menos objetos para iterar.
 */
public class UnderflowException extends RuntimeException {
    public UnderflowException() {
        super();
    }

    public UnderflowException(String message, Object... objects) {
        super(objects.length != 0 ? String.format(message, objects) : message);
    }

    public UnderflowException(Throwable cause) {
        super(cause);
    }

    public UnderflowException(Throwable cause, String message,
            Object... objects) {
        super(objects.length != 0 ? String.format(message, objects) : message,
                cause);
    }
}
