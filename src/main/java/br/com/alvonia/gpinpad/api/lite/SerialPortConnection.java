package br.com.alvonia.gpinpad.api.lite;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;

/**
 * Implementation of {@link Connection} using serial input stream.
 *
 * <p>
 * This class implements a connection port that sends and receives
 * data from a PIN pad connected to the host by a serial port.
 *
 */
public class SerialPortConnection extends Connection {

    private static final int DEFAULT_BUFFER_SIZE = 4 * 1024;

    private final SerialPort serialPort;

    private final SerialPortInputStream inputStream;
    private final SerialPortOutputStream outputStream;

    /**
     * Retrieve a list of available COM ports names (i.e. "COM1").
     *
     * @return Array of names
     */
    public static String[] getPortNames() {
        return SerialPortList.getPortNames();
    }

    /**
     * Default constructor.
     *
     * @param portName COM port name (e.g.: COM1)
     * @param logger Interface for notifying message or errors
     * @throws IOException if the port cannot be opened
     */
    public SerialPortConnection(String portName, Logger logger) throws IOException {
        super(logger);

        serialPort = new SerialPort(portName);

        try {
            // openPort() can report failure by returning false. That case is turned into an
            // IOException so the cleanup below still runs.
            if (!serialPort.openPort())
                throw new IOException("Unknown error");

            // Set baud rate, data bits, stop bits and parity
            serialPort.setParams(19200, 8, 1, 0);

            inputStream = new SerialPortInputStream(serialPort);
            outputStream = new SerialPortOutputStream(serialPort, DEFAULT_BUFFER_SIZE);

            // Send the CAN byte, then purge the port.
            sendCAN();
            purge();

        } catch (IOException|SerialPortException ignored) {
            // Just make sure the port is closed
            try {
                // Any failure while opening, configuring or purging closes the port, so a failed
                // constructor never leaves it held open.
                serialPort.closePort();
            } catch (SerialPortException ignored2) {
                // Ignore this one
            }
            // IOExceptions are rethrown unchanged, and jssc exceptions are wrapped, so callers
            // only handle IOException.
            throw ignored instanceof IOException ?
                    (IOException) ignored : new IOException(ignored);
        }
    }

    /**
     * The simplest constructor, which will log no notifications.
     *
     * @param portName COM port name (e.g.: COM1)
     * @throws IOException if the port cannot be opened
     */
    public SerialPortConnection(String portName) throws IOException {
        this(portName, null);
    }

    /**
     * Retrieve the serial port object.
     *
     * @return serial port instance
     */
    protected final SerialPort getSerialPort() {
        return serialPort;
    }

    /**
     * Retrieve the input stream for this connection.
     *
     * @return Input stream instance
     */
    @Override
    protected final InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Retrieve the output stream for this connection.
     *
     * @return Output stream instance
     */
    @Override
    protected final OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public final void close() throws IOException {
        // Closing the input stream closes the serial port shared by both streams.
        inputStream.close();
    }
}
