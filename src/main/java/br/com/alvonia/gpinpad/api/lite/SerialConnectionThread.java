package br.com.alvonia.gpinpad.api.lite;

import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Implementation of {@link ConnectionThread} using serial input stream.
 *
 * <p>
 * This class should be used to send commands or receive responses from
 * a PIN pad connected to the host by a serial port.
 *
 */
public class SerialConnectionThread extends ConnectionThread {

    private final Connection.Logger logger;
    private final String portName;

    /**
     * Default constructor.
     *
     * @param executor Executor where the thread will be started when appropriate
     * @param portName Serial port link name
     * @param logger Interface for receving debug information
     */
    public SerialConnectionThread(Executor executor, String portName, Connection.Logger logger) {
        super(executor);
        this.portName = portName;
        this.logger = logger;
    }

    /**
     * Alternate constructor.
     *
     * @param executor Executor where the thread will be started when appropriate
     * @param portName Serial port link name
     */
    public SerialConnectionThread(Executor executor, String portName) {
        this(executor, portName, null);
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    protected final Connection getConnectionInstance() throws IOException {
        // Opens a new port connection on every call, reusing the same port name and logger. A null
        // logger is passed on unchanged.
        return new SerialPortConnection(portName, logger);
    }
}
