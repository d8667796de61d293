package br.com.alvonia.gpinpad;

import java.nio.charset.StandardCharsets;

/**
 * Basic buffer class.
 *
 * <p>
 * This class implements a ring buffer, with a fixed storage buffer.
 *
 * <p>
 * If an operation does not fit the available space, an exception is thrown.
 */
public class Buffer {
    private final byte storage[];
    private int readCursor, writeCursor;
    /**
     * Resolves the case where both cursors are equal. True, meaning the last change was a read,
     * makes the buffer empty; false, meaning the last change was a write, makes it full.
     */
    private boolean read;

    public Buffer(int size) {
        readCursor = writeCursor = 0;
        read = true;
        this.storage = new byte[size];
    }

    /**
     * The array is used as storage without a copy. With both cursors at 0, full is stored as the
     * read flag. True leaves the buffer empty, and false makes all storage.length bytes readable.
     */
    public Buffer(byte[] data, boolean full) {
        readCursor = writeCursor = 0;
        read = full;
        this.storage = data;
    }

    /**
     * Gets the maximum capacity of the buffer.
     *
     * @return Maximum buffer capacity.
     */
    public final int getCapacity() {
        return storage.length;
    }

    /**
     * Gets and removes a byte from the buffer.
     *
     * @return Next byte in the buffer.
     * @throws UnderflowException Not enough bytes in the buffer.
     */
    public final byte readByte() throws UnderflowException {
        final byte data[] = new byte[1];
        read(data);
        return data[0];
    }

    /**
     * Gets and removes a number of bytes from the buffer.
     *
     * @param count Number of bytes to read.
     * @return Array containing the bytes.
     * @throws UnderflowException Not enough bytes in the buffer.
     */
    public final byte[] readBytes(int count) throws UnderflowException {
        final byte data[] = new byte[count];
        // A negative count fails at the array allocation, before any byte is consumed.
        read(data, 0, count);
        return data;
    }

    /**
     * Gets all available data and removes it from the buffer.
     */
    public final byte[] readBytes() {
        return readBytes(availableRead());
    }

    /**
     * Clears the buffer contents and resets its positions.
     */
    public final void clear() {
        this.readCursor = this.writeCursor = 0;
        this.read = true;
    }

    /**
     * Gets and removes a number of bytes from the buffer.
     *
     * @param data Array to hold the bytes.
     * @throws UnderflowException Not enough bytes in the buffer.
     */
    public final void read(byte[] data) throws UnderflowException {
        read(data, 0, data.length);
    }

    /**
     * Gets and removes a number of bytes from the buffer.
     *
     * @param data  Array to hold the bytes.
     * @param start Starting position in the array.
     * @param len   Number of bytes to read.
     * @throws UnderflowException Not enough bytes in the buffer.
     */
    public final void read(byte[] data, int start, int len) throws UnderflowException {
        final int canRead = availableRead();
        // The whole request is checked first, so an underflow consumes nothing.
        if (len > canRead) {
            throw new UnderflowException(
                    "Read error (requested: %d, available: %d)", len, canRead);
        }
        for (int ii = 0; ii < len; ii++) {
            // A null array discards len bytes instead of copying them.
            if (data != null) data[ii + start] = storage[readCursor];
            readCursor++;
            if (readCursor == storage.length) readCursor = 0;
        }
        // Only a non-empty read changes the flag. A zero-length read on a full buffer keeps it
        // full.
        if (len > 0) read = true;
    }

    /**
     * Appends a single byte to the buffer.
     *
     * @param data byte to be added.
     * @throws OverflowException Out of room for the added data.
     */
    public final void write(byte data) throws OverflowException {
        write(new byte[]{data}, 0, 1);
    }

    /**
     * Appends caller-managed data to the buffer.
     *
     * @param data Bytes to be added.
     * @throws OverflowException Out of room for the added data.
     */
    public final void write(byte[] data) throws OverflowException {
        write(data, 0, data.length);
    }

    /**
     * Appends caller-managed data to the buffer.
     *
     * @param data Bytes to be added.
     * @param start Starting offset into {@code data}.
     * @param len Number of bytes to copy from {@code data}.
     * @throws OverflowException Out of room for the added data.
     */
    public final void write(byte[] data, int start, int len) throws OverflowException {
        final int canWrite = availableWrite();
        // The whole request is checked first, so an overflow writes nothing.
        if (len > canWrite) {
            throw new OverflowException("Write error (requested: %d, available: %d)", len, canWrite);
        }
        for (int ii = 0; ii < len; ii++) {
            storage[writeCursor] = data[ii + start];
            writeCursor++;
            if (writeCursor == storage.length) writeCursor = 0;
        }
        // Only a non-empty write marks the buffer as last written.
        if (len > 0) read = false;
    }

    /**
     * Appends caller-managed data to the buffer without modifying the internal
     * cursors of {@code data}.
     *
     * @param data Buffer to be copied.
     * @throws OverflowException Out of room for the added data.
     */
    public final void write(Buffer data) throws OverflowException {
        if (availableWrite() < data.availableRead()) {
            throw new OverflowException(
                    "Write error (requested: %d, available: %d)",
                    data.availableRead(), availableWrite());
        }
        // The source's cursors are restored in finally, so the source is left unchanged even if
        // copying fails.
        final Buffer.State state = data.mark();
        try {
            final byte buffer[] = new byte[1];
            while (data.availableRead() > 0) {
                data.read(buffer);
                write(buffer);
            }
        } finally {
            data.reset(state);
        }
    }

    /**
     * Gets the number of available bytes to be read at the moment.
     */
    public final int availableRead() {
        if (writeCursor < readCursor) {
            // The readable data wraps around, e.g. capacity 10, read 8 and write 3 gives 10 - 8 +
            // 3 = 5.
            return storage.length - readCursor + writeCursor;
        } else if (writeCursor > readCursor) {
            return writeCursor - readCursor;
        } else {
            return read ? 0 : storage.length;
        }
    }

    /**
     * Gets the number of bytes that can be appended to the buffer.
     */
    public final int availableWrite() {
        if (writeCursor < readCursor) {
            return readCursor - writeCursor;
        } else if (writeCursor > readCursor) {
            // The free space wraps around. availableRead and availableWrite always add up to the
            // capacity.
            return storage.length - writeCursor + readCursor;
        } else {
            return read ? storage.length : 0;
        }
    }

    /**
     * Gets the current reading and writing cursors.
     *
     * @return State of the current buffer.
     */
    public final State mark() {
        // Only the cursors and the flag are saved. Resetting still undoes reads and writes,
        // because reads never change storage and writes only fill free space.
        return new State(this);
    }

    /**
     * Restores a previously-saved internal state.
     *
     * @param state State to be loaded.
     * @throws IllegalArgumentException State was saved for a different buffer.
     */
    public final void reset(State state) {
        // A state taken from another buffer throws IllegalArgumentException.
        state.apply(this);
    }

    @Override
    public String toString() {
        final State state = mark();
        // Reads everything, then restores the cursors so that printing consumes nothing.
        final byte value[] = readBytes();
        reset(state);
        return new String(value, StandardCharsets.US_ASCII);
    }

    public static class State {
        final Buffer buffer;
        final int readCursor, writeCursor;
        final boolean read;

        private State(Buffer buffer) {
            this.buffer = buffer;
            this.readCursor = buffer.readCursor;
            this.writeCursor = buffer.writeCursor;
            this.read = buffer.read;
        }

        private void apply(Buffer buffer) {
            if (buffer != this.buffer) {
                throw new IllegalArgumentException("State does not refer to this buffer");
            }
            buffer.readCursor = this.readCursor;
            buffer.writeCursor = this.writeCursor;
            buffer.read = this.read;
        }
    }
}
