package br.com.alvonia.gpinpad.api.lite;

import java.io.IOException;
import java.io.OutputStream;

import jssc.SerialPort;
import jssc.SerialPortException;

/**
 * {@link OutputStream} bound to a serial port.
 *
 * <p>
 * This output stream sends data to a serial port of the host
 * application. The <em>writes</em> are buffered and only sent to the
 * port when the buffer fills up, or on {@link #flush()} or
 * {@link #close()}.
 *
 */
final class SerialPortOutputStream extends OutputStream {

    private final SerialPort serialPort;
    private final Buffer buffer;

    /**
     * Serial port output stream constructor.
     *
     * <p>
     * The only parameter that needs to be defined when initializing
     * an instance of this class is the buffer size to be used when
     * writing to the serial port.
     *
     * @param serialPort Port instance
     * @param bufferSize Buffer size to be used
     */
    SerialPortOutputStream(SerialPort serialPort, int bufferSize) {
        this.serialPort = serialPort;
        buffer = new Buffer(bufferSize);
    }

    @Override
    public void close() throws IOException {
        flush();
        try {
            if (!serialPort.closePort())
                throw new IOException("Unknown error");
        } catch (SerialPortException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    public void write(byte[] b, int offset, int len) throws IOException {

        // If the buffer can hold the data to be sent, we put it there and wait
        // for 'flush' or 'close' to really send bytes.

        // If the buffer is not big enough, we will fill it with the initial
        // bytes of the data block that we have, and then call flush.

        int spaceLen = buffer.availableWrite();

        // Fill the remaining space and send the full buffer to the port.
        while (len >= spaceLen) {
            // Take a 4096-byte buffer holding 100 bytes and a 5000-byte write: 3996 bytes go here,
            // the buffer is flushed, and the remaining 1004 are buffered.
            buffer.write(b, offset, spaceLen);

            offset += spaceLen;
            len -= spaceLen;

            flush();
            spaceLen = buffer.availableWrite();
        }
        // When len exactly matched the free space, the buffer has just been flushed and nothing is
        // left to add.
        buffer.write(b, offset, len);
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b});
    }

    @Override
    public void flush() throws IOException {
        // If nothing is buffered, the port is not called.
        if (buffer.availableRead() == 0)
            return;

        try {
            serialPort.writeBytes(buffer.readBytes());
        } catch (SerialPortException ex) {
            throw new IOException(ex);

        } finally {
            // The buffer is cleared even when the write fails, so those bytes are dropped rather
            // than resent on the next flush.
            buffer.clear();
        }
    }
}
