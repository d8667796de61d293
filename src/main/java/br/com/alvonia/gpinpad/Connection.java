package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Low-level protocol wrapper on an open connection session.
 */
public abstract class Connection implements AutoCloseable {

    static final int READ_PACKET_TIMEOUT_MILLIS = 10_000;
    static final int SEND_PACKET_RESPONSE_TIMEOUT_MILLIS = 2000;
    static final int PURGE_TIMEOUT_MILLIS = 500;
    static final int MAX_NAK_ATTEMPTS = 3;
    static final int MAX_CAN_ATTEMPTS = 3;
    static final int ABECS_ENCRYPTION_KEY_SIZE = 16;
    static final IvParameterSpec ABECS_AES_IV = new IvParameterSpec(new byte[ABECS_ENCRYPTION_KEY_SIZE]);
    static final int ABECS_SYN = 0x16;
    static final int ABECS_EOT = 0x04;
    static final int ABECS_NAK = 0x15;
    static final int ABECS_ACK = 0x06;
    static final int ABECS_CAN = 0x18;
    static final int ABECS_ETB = 0x17;
    static final int ABECS_DC2 = 0x12;
    static final int ABECS_DC3 = 0x13;
    static final int ABECS_DC3_OFFSET = 0x20;
    Map<String, Object> attributes = new HashMap<>();
    private final Utils.Lazy<InputStreamWrapper> inputStreamLazy = new Utils.Lazy<InputStreamWrapper>() {
        @Override
        protected InputStreamWrapper init() {
            return new InputStreamWrapper(getInputStream(), logger);
        }
    };
    private final Utils.Lazy<OutputStreamWrapper> outputStreamLazy = new Utils.Lazy<OutputStreamWrapper>() {
        @Override
        protected OutputStreamWrapper init() {
            return new OutputStreamWrapper(getOutputStream(), logger);
        }
    };
    private final Logger logger;
    private SecretKey encryptionKey = null;
    private boolean locked = false;
    private Command lockCmd = null;

    public Connection(Logger logger) {
        this.logger = logger;
    }

    public Connection() {
        this (null);
    }

    /**
     * Always use inputStreamLazy.get() to obtain the InputStream to use when using this method
     * @param timeoutMillis time to wait for packet response
     */
    final void setReadTimeout(int timeoutMillis) {
        inputStreamLazy.get().setReadTimeout(timeoutMillis);
    }

    /**
     * Encrypts CLRDATA (clear data)
     * @param clrdata clear data
     * @return CRIDATA (encrypted data) or same data on unencrypted sessions
     */
    final AbecsBuffer encryptCLRDATA(AbecsBuffer clrdata) {
        if (!isSecure())
            return clrdata;

        Buffer.State state0 = clrdata.mark();

        byte[] buffer0 = clrdata.readBytes();
        clrdata.reset(state0);

        byte[] buffer1 = new byte[AbecsBuffer.MAX_CAPACITY];
        AbecsBuffer datadata = new AbecsBuffer(buffer1, true);
        datadata.writeX(2, buffer0.length);
        datadata.writeX(2, new CRC16(buffer0).get());
        datadata.write(buffer0);
        //Pads DATALEN, DATACRC and DATA up to the next AES block boundary
        int padding = (ABECS_ENCRYPTION_KEY_SIZE - (buffer0.length + 4) % ABECS_ENCRYPTION_KEY_SIZE) % ABECS_ENCRYPTION_KEY_SIZE;
        for (int i = 0; i < padding; i++)
            datadata.write((byte)0);

        try {
            Cipher ciph = Cipher.getInstance("AES/CBC/NoPadding");
            ciph.init(Cipher.ENCRYPT_MODE, encryptionKey, ABECS_AES_IV);
            AbecsBuffer cridata = new AbecsBuffer();
            cridata.write((byte)ABECS_DC2);
            cridata.write(ciph.doFinal(buffer1, 0, datadata.availableRead()));
            return cridata;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                IllegalBlockSizeException | BadPaddingException |
                InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decrypts PKTDATA (encrypted data)
     * @param pktdata encrypted data
     * @return DATA or same data if unencrypted session
     */
    final AbecsBuffer decryptPKTDATA(AbecsBuffer pktdata) {
        if (!isSecure())
            return pktdata;

        if (((pktdata.availableRead() - 1) % ABECS_ENCRYPTION_KEY_SIZE) != 0)
            throw new ProtocolException("Invalid packet size");

        Buffer.State state0 = pktdata.mark();

        if ((pktdata.readByte() & 0xFF) != ABECS_DC2) {
            pktdata.reset(state0);
            throw new ProtocolException("Missing DC2");
        }

        try {
            byte[] input = pktdata.readBytes();
            pktdata.reset(state0);

            Cipher ciph;
            ciph = Cipher.getInstance("AES/CBC/NoPadding");
            ciph.init(Cipher.DECRYPT_MODE, encryptionKey, ABECS_AES_IV);

            AbecsBuffer decrypted = new AbecsBuffer(ciph.doFinal(input), false);
            int len = decrypted.readX(2).intValue();
            short crc = decrypted.readX(2).shortValue();
            input = decrypted.readBytes(len);

            if (crc != new CRC16(input).get())
                throw new ProtocolException("Invalid DATACRC");

            return new AbecsBuffer(input, false);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                IllegalBlockSizeException | BadPaddingException |
                InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        } catch (RuntimeException e) {
            throw new ProtocolException(e);
        }
    }

    /**
     * Discards incoming data until nothing arrives within PURGE_TIMEOUT_MILLIS
     * @throws IOException if error occurred during read
     */
    public final synchronized void purge() throws IOException {
        setReadTimeout(PURGE_TIMEOUT_MILLIS);
        InputStream is = inputStreamLazy.get();
        try {
            //noinspection InfiniteLoopStatement
            while (true) {
                is.read();
            }
        } catch (TimeoutException e) {
            //Continue
        }
    }

    /**
     * @return true if secure channel has been established
     */
    public final synchronized boolean isSecure() {
        return this.encryptionKey != null;
    }

    /**
     * @param key if not null, encrypted channel with this key will be established, else, the plain text channel
     */
    public final synchronized void setSecure(byte[] key) {
        if (key != null && key.length != ABECS_ENCRYPTION_KEY_SIZE)
            throw new ProtocolException("Invalid key size: %d", key.length);
        this.encryptionKey = (key == null || key.length == 0 ? null : new SecretKeySpec(key, "AES"));
    }

    /**
     * @return blocking command which locked this connection, or null if not locked
     */
    final synchronized Command getLockCmd() {
        return lockCmd;
    }

    /**
     * @param cmd blocking command which will put this connection in a locked state, or null to release from lock
     */
    final synchronized void setLockCmd(Command cmd) {
        if (cmd != null && !cmd.isBlocking())
            throw new IllegalArgumentException(String.format("%s is not a blocking command", cmd.getId()));
        this.locked = (cmd != null);
        this.lockCmd = cmd;
    }

    /**
     * @return true if this connection is currently locked waiting for a command component response
     */
    public final synchronized boolean isLocked() {
        return locked;
    }

    /**
     * Locks connection for multicomponent commands
     * @throws IllegalStateException if connection is already locked
     */
    public final synchronized void lock() throws IllegalStateException {
        if (isLocked())
            throw new IllegalStateException(String.format("Connection is already locked%s",
                    (lockCmd != null ? String.format(" (%s)", lockCmd.getId()) : "")));
        locked = true;
    }

    /**
     * Releases connection
     * @return true if successful, false if already released
     */
    public final synchronized boolean release() {
        boolean released = locked;
        if (released) {
            locked = false;
            lockCmd = null;
        }
        return released;
    }

    /**
     * Sends CAN (cancel) signal
     * @throws IOException if error occurred during communication or after MAX_CAN_ATTEMPTS failed attempts
     */
    public final synchronized void sendCAN() throws IOException {
        OutputStream os = outputStreamLazy.get();
        InputStream is = inputStreamLazy.get();
        boolean success = false;
        setReadTimeout(SEND_PACKET_RESPONSE_TIMEOUT_MILLIS);

        for (int i = 0; !success && i < MAX_CAN_ATTEMPTS; i++) {
            os.write(ABECS_CAN);
            os.flush();
            try {
                int response = is.read();
                if (response == ABECS_EOT) {
                    release();
                    success = true;
                } else {
                    purge();
                    setReadTimeout(SEND_PACKET_RESPONSE_TIMEOUT_MILLIS);
                }
            } catch (TimeoutException e) {
                //Continue
            }
        }
        if (!success)
            throw new IOException("EOT not received");
    }

    /**
     * Sends packet (implements ABECS)
     * @param data data to send
     * @throws IllegalStateException if connection is locked
     * @throws IOException if error occurred during communication or after MAX_NAK_ATTEMPTS failed attempts
     * @see #lock()
     */
    public final synchronized void sendPacket(AbecsBuffer data) throws IllegalStateException, IOException {
        if (isLocked())
            throw new IllegalStateException(String.format("Connection is locked%s",
                    (lockCmd != null ? String.format(" (%s)", lockCmd.getId()) : "")));

        if (isSecure())
            data = encryptCLRDATA(data);

        Buffer.State state0 = data.mark();

        byte[] input = data.readBytes();
        data.reset(state0);

        OutputStream os = outputStreamLazy.get();
        InputStream is = inputStreamLazy.get();
        boolean success = false;
        setReadTimeout(SEND_PACKET_RESPONSE_TIMEOUT_MILLIS);

        for (int i = 0; !success && i < MAX_NAK_ATTEMPTS; i++) {
            os.write(ABECS_SYN);

            //Send data, corrects required DC3 offsets
            for (int b : input) {
                b &= 0xFF;
                if (b == ABECS_DC3 || b == ABECS_SYN || b == ABECS_ETB) {
                    os.write(ABECS_DC3);
                    b += ABECS_DC3_OFFSET;
                }
                os.write(b);
            }

            //End data marker and send CRC16
            os.write(ABECS_ETB);
            os.write(ByteBuffer.allocate(2)
                    .order(ByteOrder.BIG_ENDIAN)
                    .putShort(new CRC16(input).update((byte)ABECS_ETB))
                    .array());
            os.flush();

            //Check if packet was received successfully
            int response = is.read();
            switch (response) {
                case ABECS_ACK:
                    success = true;
                    break;
                case ABECS_NAK:
                    //Continue
                    break;
                default:
                    throw new ProtocolException("Unknown packet response: 0x%02X", response);
            }
        }
        if (!success)
            throw new IOException("Packet was rejected");
    }

    /**
     * Reads a packet (implements ABECS)
     * @return unwrapped data (data and CRC16 removed when available)
     * @throws IOException if communication failed or after MAX_NAK_ATTEMPTS failed attempts
     * @throws TimeoutException if device didn't timely send SYN
     */
    public final synchronized AbecsBuffer readPacket() throws IOException, TimeoutException {
        boolean success = false;
        int timeoutMillis = (isLocked() ? SEND_PACKET_RESPONSE_TIMEOUT_MILLIS : READ_PACKET_TIMEOUT_MILLIS);
        InputStream is = inputStreamLazy.get();
        OutputStream os = outputStreamLazy.get();
        AbecsBuffer input = new AbecsBuffer();
        boolean encrypted = false;

        for (int i = 0; !success && i < MAX_NAK_ATTEMPTS; i++) {
            setReadTimeout(timeoutMillis);

            //Check for SYN, a timeout here is passed to the caller
            int b = is.read();
            if (b == -1)
                throw new IOException("Port is not open");
            else if (b != ABECS_SYN)
                throw new ProtocolException("Expected SYN, read 0x%02X", b);
            setReadTimeout(SEND_PACKET_RESPONSE_TIMEOUT_MILLIS);

            try {
                //Read packet, corrects original DC3 offsets
                int zero = 0;
                while (true) {
                    b = is.read();
                    if (b == ABECS_ETB) {
						//Receives DATACRC and checks CRC16
						int crcRead = ByteBuffer.wrap(new byte[] {
								(byte)is.read(),
								(byte)is.read() }
						).order(ByteOrder.BIG_ENDIAN).getShort();
						CRC16 crcCalc = new CRC16();
						Buffer.State state0 = input.mark();
						crcCalc.update(input.readBytes());
						input.reset(state0);
						crcCalc.update((byte)b);

						if (crcRead == crcCalc.get()) {
							success = true;
							break;
						} else {
							purge();
							input.clear();
							os.write(ABECS_NAK);
							os.flush();
							break;
						}
                    } else {
                        //A leading DC2 marks encrypted data and is kept for decryption
                        if (zero++ == 0 && b == ABECS_DC2)
                            encrypted = true;
                        else if (b == ABECS_DC3)
                            b = is.read() - ABECS_DC3_OFFSET;
                        input.write((byte)b);
                    }
                }
            } catch (TimeoutException e) {
                //Negative acknowledge
                purge();
                input.clear();
                os.write(ABECS_NAK);
                os.flush();
            }
        }
        if (!success) {
            purge();
            throw new IOException(String.format("Response was rejected %d time(s)", MAX_NAK_ATTEMPTS));
        }

		return (encrypted ? decryptPKTDATA(input) : input);
    }

    protected abstract InputStream getInputStream();

    protected abstract OutputStream getOutputStream();

    public abstract boolean isClosed() throws IOException;

    @Override
    public abstract void close() throws IOException;

    /**
     * Allows logging I/O calls into connection
     */
    public interface Logger {
        /**
         * @param b byte transmitted or received
         * @param in true: input for HOST (byte transmitted from device), false: output for device (byte received by device)
         */
        void log(byte b, boolean in);
    }

    static class InputStreamWrapper extends InputStream {
        private final InputStream wrapped;
        private final Logger logger;
        private long readTimeout = 0L;

        private InputStreamWrapper(InputStream wrapped, Logger logger) {
            this.wrapped = wrapped;
            this.logger = logger;
        }

        private void setReadTimeout(long readTimeout) {
            if (readTimeout < 0)
                throw new IllegalArgumentException("Invalid timeout: " + readTimeout);
            this.readTimeout = readTimeout;
        }

        private int read(boolean logDevice2Host) throws IOException {
            int b;
            Long start0 = null;
            long sleep0 = 0L;
            //A zero timeout waits until data is available
            while (available() <= 0) {
                if (start0 == null) {
                    start0 = System.currentTimeMillis();
                    sleep0 = Utils.truncate(readTimeout / 10L, 1L, 500L).longValue();
                }
                if (System.currentTimeMillis() - start0 < readTimeout) {
                    try {
                        Thread.sleep(sleep0);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException();
                    }
                } else {
                    if (readTimeout > 0)
                        throw new TimeoutException();
                }
            }
            b = wrapped.read();
            if (logDevice2Host && logger != null && b >= 0)
                logger.log((byte)b, true);
            return b;
        }

        @Override
        public long skip(long n) throws IOException {
            long count = 0;
            for (long i = 0; i < n; i++) {
                if (read(false) < 0)
                    break;
                count++;
            }
            return count;
        }

        @Override
        public int available() throws IOException {
            return wrapped.available();
        }

        @Override
        public void close() throws IOException {
            wrapped.close();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int rd = 0, read = 0;
            for (int i = 0; i < len; i++) {
                rd = read();
                if (rd < 0)
                    return (read == 0 ? -1 : read);
                b[off + i] = (byte)rd;
                read++;
            }
            return read;
        }

        @Override
        public int read(byte[] b) throws IOException {
            return read(b, 0, b.length);
        }

        @Override
        public int read() throws IOException {
            return read(true);
        }
    }

    static class OutputStreamWrapper extends OutputStream {
        private final OutputStream wrapped;
        private final Logger logger;

        private OutputStreamWrapper(OutputStream wrapped, Logger logger) {
            this.wrapped = wrapped;
            this.logger = logger;
        }

        @Override
        public void close() throws IOException {
            wrapped.close();
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            wrapped.write(b, off, len);
            if (logger != null && b.length > 0)
                for (int i = 0; i < len; i++)
                    logger.log(b[off + i], false);
        }

        @Override
        public void write(byte[] b) throws IOException {
            wrapped.write(b);
            if (logger != null && b.length > 0)
                for (byte value : b)
                    logger.log(value, false);
        }

        @Override
        public void write(int b) throws IOException {
            wrapped.write(b);
            if (logger != null && b >= 0)
                logger.log((byte)b, false);
        }

        @Override
        public void flush() throws IOException {
            wrapped.flush();
        }
    }
}
