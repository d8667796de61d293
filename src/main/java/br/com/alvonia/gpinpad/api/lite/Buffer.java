/*
 * Keeps a fixed byte array as a circular queue with independent read and write cursors that wrap
 * to 0 at the end. The two cursors alone cannot tell an empty buffer from a full one when they are
 * equal, so the read flag records whether the last non-empty operation was a read (empty) or a
 * write (full). mark() snapshots both cursors and the flag in a State, and reset() restores them,
 * which lets callers peek or roll back a partial read or write. Stored bytes are never cleared;
 * only the cursors decide what counts as data.
 */
package br.com.alvonia.gpinpad.api.lite;

import java.nio.charset.StandardCharsets;

public class Buffer {
    /**
     * Immutable snapshot of one buffer's cursors and flag; apply refuses a State taken from
     * another buffer.
     */
    public static class State {
        final Buffer buffer;
        final int readCursor, writeCursor;
        final boolean read;

        private State(Buffer buffer) {
            this.buffer = buffer;
            readCursor = buffer.readCursor;
            writeCursor = buffer.writeCursor;
            read = buffer.read;
        }

        private void apply(Buffer buffer) {
            if (buffer != this.buffer) {
                throw new IllegalArgumentException("State does not refer to this buffer");
            }
            buffer.readCursor = readCursor;
            buffer.writeCursor = writeCursor;
            buffer.read = read;
        }
    }

    /**
     * Fixed at construction, so capacity never changes and all arithmetic on the cursors wraps
     * modulo its length.
     */
    private final byte[] storage;
    private int readCursor;
    private int writeCursor;
    /**
     * Only meaningful when readCursor == writeCursor: true means empty, false means full.
     */
    private boolean read;

    public Buffer(int capacity) {
        readCursor = writeCursor = 0;
        read = true;
        this.storage = new byte[capacity];
    }

    /**
     * Both cursors start at 0, so read=true means empty and read=false means the whole array is
     * unread data.
     */
    public Buffer(byte[] storage, boolean read) {
        this.storage = storage;
        this.read = read;
    }

    public final int getCapacity() {
        return this.storage.length;
    }

    public final byte readByte() throws UnderflowException {
        byte[] tmp = new byte[1];
        this.read(tmp);
        return tmp[0];
    }

    public final byte[] readBytes(int count) throws UnderflowException {
        byte[] tmp = new byte[count];
        this.read(tmp, 0, count);
        return tmp;
    }

    /**
     * Consumes every readable byte; an empty buffer gives an empty array.
     */
    public final byte[] readBytes() {
        return this.readBytes(this.availableRead());
    }

    /**
     * Resets to the empty state without zeroing storage.
     */
    public final void clear() {
        this.readCursor = 0;
        this.writeCursor = 0;
        this.read = true;
    }

    public final void read(byte[] dst) throws UnderflowException {
        this.read(dst, 0, dst.length);
    }

    /**
     * With dst null, count bytes are still consumed, which makes this a way to skip data.
     */
    public final void read(byte[] dst, int offset, int count) throws UnderflowException {
        final int available = this.availableRead();
        if (count > available) {
            throw new UnderflowException(
                    "Read error (requested: %d, available: %d)",
                    count,
                    available);
        }
        for (int i = 0; i < count; i++) {
            if (dst != null) {
                dst[i+offset] = this.storage[this.readCursor];
            }
            // Wrap-around: e.g. with capacity 4 and readCursor 3, one read moves the cursor to 0.
            if (++this.readCursor == this.storage.length) {
                this.readCursor = 0;
            }
        }
        // After a read, equal cursors mean empty; e.g. capacity 4, write 4 bytes (writeCursor
        // wraps to 0, read=false, availableRead 4), then read 4 (readCursor back to 0, read=true,
        // availableRead 0). A zero-length call leaves the flag as it was.
        if (count > 0) {
            this.read = true;
        }
    }

    public final void write(byte src) throws OverflowException {
        this.write(new byte[] { src }, 0, 1);
    }

    public final void write(byte[] src) throws OverflowException {
        this.write(src, 0, src.length);
    }

    /**
     * The free space is checked before the loop, so an oversized write stores nothing.
     */
    public final void write(byte[] src, int offset, int count) throws OverflowException {
        final int available = this.availableWrite();
        if (count > available) {
            throw new OverflowException(
                    "Write error (requested: %d, available: %d)",
                    count,
                    available);
        }
        for (int i = 0; i < count; i++) {
            this.storage[this.writeCursor] = src[i + offset];
            if (++this.writeCursor == this.storage.length) {
                this.writeCursor = 0;
            }
        }
        // After a write, equal cursors mean full.
        if (count > 0) {
            this.read = false;
        }
    }

    /**
     * Copies all readable bytes of src into this buffer one at a time, then resets src to its
     * mark, so src is left unconsumed. The space is checked up front so the copy cannot stop
     * halfway.
     */
    public final void write(Buffer src) throws OverflowException {
        final int available = this.availableWrite();
        final int srcApr = src.availableRead();
        if (available < srcApr) {
            throw new OverflowException(
                    "Write error (requested: %d, available: %d)",
                    srcApr,
                    available);
        }
        final State state = src.mark();
        try {
            final byte[] tmp = new byte[1];
            while (src.availableRead() > 0) {
                src.read(tmp);
                this.write(tmp);
            }
        } finally {
            src.reset(state);
        }
    }

    public final int availableRead() {
        if (this.writeCursor < this.readCursor) {
            return (this.storage.length - this.readCursor) + this.writeCursor;
        } else if (this.writeCursor > this.readCursor) {
            return this.writeCursor - this.readCursor;
        } else {
            return this.read ? 0 : this.storage.length;
        }

        /*
            RC: Read cursor, WC: Write cursor, R: Read area, W: Write area

                These are the possible scenarios:

                SCENARIO 1
                Condition: WC < RC
                +----+------------------+
                |WWWW|RRRRRRRRRRRRRRRRRR|
                +----+------------------+
                     ^                  ^
                     WC                 RC
                Available reading = (capacity - RC) + WC

                SCENARIO 2
                Condition: WC > RC
                +----+------------------+
                |RRRR|WWWWWWWWWWWWWWWWWW|
                +----+------------------+
                     ^                  ^
                     RC                 WC
                Available reading = WC - RC

                SCENARIO 3
                Condition: WC == RC && read == true
                +--------------------+
                |                    |
                +--------------------+
                ^
                RC == WC
                Available reading = 0

                SCENARIO 4
                Condition: WC == RC && read == false
                +--------------------+
                |WWWWWWWWWWWWWWWWWWWW|
                +--------------------+
                ^
                RC == WC
                Available reading = capacity
         */
    }

    /**
     * Always equals capacity minus availableRead().
     */
    public final int availableWrite() {
        if (this.writeCursor < this.readCursor) {
            return this.readCursor - this.writeCursor;
        } else if (this.writeCursor > this.readCursor) {
            return (this.storage.length - this.writeCursor) + this.readCursor;
        } else {
            return this.read ? this.storage.length : 0;
        }

        /*
            RC: Read cursor, WC: Write cursor, R: Read area, W: Write area

                These are the possible scenarios:

                SCENARIO 1
                Condition: WC < RC
                +----+------------------+
                |WWWW|RRRRRRRRRRRRRRRRRR|
                +----+------------------+
                     ^                  ^
                     WC                 RC
                Available writing = RC - WC

                SCENARIO 2
                Condition: WC > RC
                +----+------------------+
                |RRRR|WWWWWWWWWWWWWWWWWW|
                +----+------------------+
                     ^                  ^
                     RC                 WC
                Available writing = (capacity - WC) + RC

                SCENARIO 3
                Condition: WC == RC && read == true
                +--------------------+
                |                    |
                +--------------------+
                ^
                RC == WC
                Available writing = capacity

                SCENARIO 4
                Condition: WC == RC && read == false
                +--------------------+
                |WWWWWWWWWWWWWWWWWWWW|
                +--------------------+
                ^
                RC == WC
                Available writing = 0
         */
    }

    /**
     * The State is bound to this buffer; pass it only to this buffer's reset.
     */
    public final State mark() {
        return new State(this);
    }

    public final void reset(State state) {
        state.apply(this);
    }

    @Override
    public String toString() {
        // Peeks at the readable bytes and restores the cursors, so printing does not consume data;
        // bytes above 0x7F decode to the replacement character under US-ASCII.
        State state = this.mark();
        byte[] data = this.readBytes();
        this.reset(state);
        return new String(data, StandardCharsets.US_ASCII);
    }
}
