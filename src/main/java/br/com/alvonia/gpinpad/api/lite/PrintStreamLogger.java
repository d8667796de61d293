/*
 * Writes each logged byte to a PrintStream as two hex digits. It opens a new [INPUT] or [OUTPUT]
 * block whenever the direction changes and wraps rows after maxBytesPerRow bytes. The fields
 * lastInput and cursor carry this layout state from one log call to the next.
 */
package br.com.alvonia.gpinpad.api.lite;

import java.io.PrintStream;

public class PrintStreamLogger implements Connection.Logger {

    public static final int DEFAULT_BYTE_COLS = 16;

    private final PrintStream printStream;
    private final int maxBytesPerRow;

    private Boolean lastInput = null;
    private int cursor;

    public PrintStreamLogger(PrintStream printStream, int maxBytesPerRow)
    {
        if (printStream == null)
            throw new IllegalArgumentException("printStream cannot be null");
        if (maxBytesPerRow < 1)
            throw new IllegalArgumentException("Invalid maximum number of logged bytes per row: " + maxBytesPerRow);
        this.printStream = printStream;
        this.maxBytesPerRow = maxBytesPerRow;
    }

    public PrintStreamLogger(PrintStream printStream)
    { this(printStream, DEFAULT_BYTE_COLS); }

    protected final PrintStream getPrintStream()
    { return printStream; }

    protected final int getMaxBytesPerRow()
    { return maxBytesPerRow; }

    /**
     * Example with maxBytesPerRow 2: output bytes 01, 02 and 03 followed by one input byte ff
     * print "[OUTPUT]\n01 02\n03\n[INPUT]\nff". The last row gets no newline until the next byte
     * or direction change arrives.
     */
    @Override
    public void log(byte data, boolean input) {
        if (lastInput == null) {
            printStream.printf("%s\n", input ? "[INPUT]" : "[OUTPUT]");
        } else if (lastInput != input) {
            printStream.printf("\n%s\n", input ? "[INPUT]" : "[OUTPUT]");
            cursor = 0;
        } else if (cursor > 0) {
            if (cursor == maxBytesPerRow) {
                printStream.print("\n");
                cursor = 0;
            } else {
                printStream.print(" ");
            }
        }
        // Masking gives a value in 0..255, so byte -1 prints as ff and not as a sign-extended int.
        printStream.printf("%02x", data & 0xff);
        lastInput = input;
        cursor++;
    }

    public static class StandardOutputLogger extends PrintStreamLogger
    {
        /**
         * Created eagerly when the class loads; it wraps System.out with 16 bytes per row.
         */
        private static StandardOutputLogger singleton =  new StandardOutputLogger();

        public static StandardOutputLogger getInstance()
        { return singleton; }

        private StandardOutputLogger()
        { super(System.out); }
    }

}
