/*
 * Logs each connection byte as two-digit hex on a PrintStream. Consecutive bytes in one direction
 * share an [INPUT] or [OUTPUT] header, and rows wrap after maxBytesPerRow bytes. The lastInput and
 * cursor fields carry across calls, so each instance tracks one sequence of log calls.
 */
package br.com.alvonia.gpinpad;

import java.io.PrintStream;

public class PrintStreamLogger implements Connection.Logger {
    public static final int DEFAULT_BYTE_COLS = 16;

    private final PrintStream printStream;
    private final int maxBytesPerRow;

    /**
     * Null until the first byte, which makes log print a header without a leading newline.
     */
    private Boolean lastInput;
    /**
     * Bytes already printed on the current row; it decides whether the next byte gets a space or a
     * line break.
     */
    private int cursor;

    public PrintStreamLogger (final PrintStream printStream, final int maxBytesPerRow) {
        if (printStream == null) {
            throw new IllegalArgumentException("printStream cannot be null");
        }

        if (maxBytesPerRow < 1) {
            throw new IllegalArgumentException("Invalid maximum number of logged bytes per row: " + maxBytesPerRow);
        }

        this.printStream = printStream;
        this.maxBytesPerRow = maxBytesPerRow;
    }

    public PrintStreamLogger (final PrintStream printStream) {
        this (printStream, DEFAULT_BYTE_COLS);
    }
    
    protected final PrintStream getPrintStream () {
        return this.printStream;
    }
    
    protected final int getMaxBytesPerRow () {
        return this.maxBytesPerRow;
    }
    
    @Override
    public void log (final byte data, boolean input) {
        if (lastInput == null) {
            this.printStream.printf ("%s\n", input ? "[INPUT]" : "[OUTPUT]");
        } else if (lastInput != input) {
            this.printStream.printf ("\n%s\n", input ? "[INPUT]" : "[OUTPUT]");
            // Only this branch resets cursor, because on the first call it is still 0.
            cursor = 0;
        } else if (cursor > 0) {
            if (cursor == maxBytesPerRow) {
                this.printStream.print ("\n");
                cursor = 0;
            } else this.printStream.print (" ");
        }
                    
        // Masking with 0xff prints negative bytes as 00..ff, so -1 appears as ff rather than a
        // sign-extended value.
        this.printStream.printf ("%02x", data & 0xff);
        lastInput = input;
        ++cursor;
    }
    
    public static class StandardOutputLogger extends PrintStreamLogger {
        /**
         * Created once when the class loads and writes to System.out with the default 16 columns.
         */
        private static StandardOutputLogger singleton = new StandardOutputLogger ();
        
        public static StandardOutputLogger getInstance () {
            return singleton;
        }
        
        private StandardOutputLogger() {
            super (System.out);
        }
    }
}
