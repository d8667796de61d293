package br.com.alvonia.gpinpad.api.lite;

import java.io.IOException;
import java.io.InputStream;

import jssc.SerialPort;
import jssc.SerialPortException;

/**
 * {@link InputStream} bound to a serial port.
 *
 * <p>
 * This input stream reads data from a serial port of the host
 * application, one byte at a time.
 *
 */
final class SerialPortInputStream extends InputStream {

    private final SerialPort serialPort;
    private int timeout = Integer.MAX_VALUE;

    /**
     * Default constructor.
     *
     * @param serialPort Serial port to be used as input
     */
    SerialPortInputStream(SerialPort serialPort) {
        this.serialPort = serialPort;
    }

    @Override
    public int available() throws IOException {
        try {
            return serialPort.getInputBufferBytesCount();
        } catch (SerialPortException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            if (!serialPort.closePort())
                throw new IOException("Unknown error");
        } catch (SerialPortException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    public int read() throws IOException {
        // Once the port is closed, reads report end of stream instead of throwing.
        if (!serialPort.isOpened())
            return -1;

        int data;
        try {
            data = serialPort.readBytes(1)[0];
        } catch (SerialPortException ex) {
            throw new IOException(ex);
        }

        // Masking keeps the result in 0..255, so a 0xFF byte is not mistaken for -1, which means
        // end of stream.
        return 0xFF & (int) (data);
    }
}
