/*
 * Shared helpers: generic value matching and clamping, validation of bytes against unsigned-byte
 * ranges, DES and triple-DES block ciphers built on the JCA, two's-complement conversion of
 * BigInteger values, hex encoding and decoding, character trimming, lazy initialisation, a
 * single-consumer task queue and a mutable holder. DESede.Key is built from three DES.Key
 * instances and drives their package-private offset overloads one 8-byte block at a time to do its
 * own CBC chaining. StringUtils trimming relies on equalsAny, getInvalidIndex relies on
 * isInsideRange and UByteRange, and toUnsignedByteArray builds on toUnsigned. TaskQueue.start
 * blocks its calling thread until another thread calls stop.
 */
package br.com.alvonia.gpinpad.api.lite;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class Utils {

    /**
     * Two nulls count as a match; a null and a non-null never do, so equals is only called on two
     * non-null values. With no candidates the loop is skipped and the result is false.
     */
    @SafeVarargs
    public static <T> boolean equalsAny(T target, T... s) {
        for (T el : s) {
            if (target == null && el == null) {
                return true;
            }
            if (target != null && el != null) {
                if (target.equals(el)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clamps value into [min, max] using compareTo, e.g. truncate(15, 0, 10) gives 10 and
     * truncate(-3, 0, 10) gives 0. A reversed range throws even when value would fit, and null
     * arguments fail on compareTo.
     */
    public static <N extends Number & Comparable<N>> N truncate(N value, N min, N max) {
        if (min.compareTo(max) > 0) {
            throw new IllegalArgumentException("min > max");
        }
        if (value.compareTo(min) < 0) {
            return min;
        }
        if (value.compareTo(max) > 0) {
            return max;
        }
        return value;
    }

    /**
     * Builds the string from a char array of exactly times slots, so times 0 gives "" and a
     * negative count fails when the array is allocated.
     */
    public static String repeat(char c, int times) {
        char[] buff = new char[times];
        for (int i = 0; i < times; i++) {
            buff[i] = c;
        }
        return new String(buff);
    }

    /**
     * Inclusive range of unsigned byte values; both constructors reject bounds outside 0..255 and
     * a min above max.
     */
    public static class UByteRange {

        private static final int MIN_VALUE = 0x00;
        private static final int MAX_VALUE = 0xFF;

        public final int min;
        public final int max;

        public UByteRange(int min, int max) {
            if (min < MIN_VALUE || min > MAX_VALUE) {
                throw new IllegalArgumentException("Invalid min: " + min);
            }
            if (max < MIN_VALUE || max > MAX_VALUE) {
                throw new IllegalArgumentException("Invalid max: " + max);
            }
            if (min > max) {
                throw new IllegalArgumentException("min > max");
            }

            this.min = min;
            this.max = max;
        }

        public UByteRange(int value) {
            this(value, value);
        }
    }

    /**
     * True as soon as any range contains value, bounds included; with no ranges the result is
     * false.
     */
    public static boolean isInsideRange(int value, UByteRange... ranges) {
        boolean inside = false;
        for (UByteRange range : ranges) {
            if (value >= range.min && value <= range.max) {
                inside = true;
                break;
            }
        }
        return inside;
    }

    /**
     * Masks each byte with 0xFF so a signed byte such as -1 is tested as 255. Returns the index of
     * the first byte outside every range, or -1 when all pass (also for empty data). Example:
     * {0x30, 0x7F} against UByteRange(0x20, 0x7E) returns 1.
     */
    public static int getInvalidIndex(byte[] data, UByteRange... ranges) {
        for (int i = 0; i < data.length; i++) {
            if (!isInsideRange(data[i] & 0xFF, ranges)) {
                return i;
            }
        }
        return -1;
    }

    public static class DES {

        public static final int DES_KEY_SIZE = 8;
        public static final int DES_BLOCK_SIZE = 8;

        static final String DES_ALGORITHM = "DES";
        static final String DES_ECB_TRANSFORMATION = DES_ALGORITHM + "/ECB/NoPadding";
        static final String DES_CBC_TRANSFORMATION = DES_ALGORITHM + "/CBC/NoPadding";

        /**
         * Chaining vector used by both CBC implementations whenever the caller passes a null IV.
         */
        static final byte[] DES_NULL_IV = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        /**
         * Holds one 8-byte DES key. Every operation asks Cipher.getInstance for a new Cipher, so
         * no cipher state carries over between calls.
         */
        public static final class Key implements BlockCipher {

            private final SecretKeySpec key;

            public Key(byte[] key) {
                if (key.length != DES_KEY_SIZE) {
                    throw new IllegalArgumentException("Invalid key length: " + key.length);
                }
                this.key = new SecretKeySpec(key, DES_ALGORITHM);
            }

            /**
             * Offset-based form used by DESede on single blocks: encrypts l bytes of c from
             * cOffset into data at dataOffset. With NoPadding, l must be a multiple of 8. All
             * checked JCA exceptions come back as a RuntimeException wrapping the cause.
             */
            void encryptECB(byte[] c, int cOffset, int l, byte[] data, int dataOffset) {
                try {
                    Cipher cipher = Cipher.getInstance(DES_ECB_TRANSFORMATION);
                    cipher.init(Cipher.ENCRYPT_MODE, this.key);
                    cipher.doFinal(c, cOffset, l, data, dataOffset);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | ShortBufferException e) {
                    throw new RuntimeException(e);
                }
            }

            void decryptECB(byte[] c, int cOffset, int l, byte[] data, int dataOffset) {
                try {
                    Cipher cipher = Cipher.getInstance(DES_ECB_TRANSFORMATION);
                    cipher.init(Cipher.DECRYPT_MODE, this.key);
                    cipher.doFinal(c, cOffset, l, data, dataOffset);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | ShortBufferException e) {
                    throw new RuntimeException(e);
                }
            }

            /**
             * Same as the ECB form but with the given 8-byte IV; chaining happens only inside this
             * one doFinal call.
             */
            void encryptCBC(byte[] c, int cOffset, int l, byte[] iv, byte[] data, int dataOffset) {
                try {
                    Cipher cipher = Cipher.getInstance(DES_CBC_TRANSFORMATION);
                    cipher.init(Cipher.ENCRYPT_MODE, this.key, new IvParameterSpec(iv));
                    cipher.doFinal(c, cOffset, l, data, dataOffset);
                } catch (InvalidAlgorithmParameterException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | ShortBufferException e) {
                    throw new RuntimeException(e);
                }
            }

            void decryptCBC(byte[] c, int cOffset, int l, byte[] iv, byte[] data, int dataOffset) {
                try {
                    Cipher cipher = Cipher.getInstance(DES_CBC_TRANSFORMATION);
                    cipher.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(iv));
                    cipher.doFinal(c, cOffset, l, data, dataOffset);
                } catch (InvalidAlgorithmParameterException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | ShortBufferException e) {
                    throw new RuntimeException(e);
                }
            }

            /**
             * Checks the length up front so misaligned input raises an IllegalArgumentException
             * rather than a wrapped cipher exception. Output has the same length as the input and
             * is a new array.
             */
            @Override
            public byte[] encryptECB(byte[] data) {
                if (data.length % DES_BLOCK_SIZE != 0) {
                    throw new IllegalArgumentException(String.format("Input length not multiple of %d bytes", DES_BLOCK_SIZE));
                }
                byte[] out = new byte[data.length];
                encryptECB(data, 0, data.length, out, 0);
                return out;
            }

            @Override
            public byte[] decryptECB(byte[] data) {
                if (data.length % DES_BLOCK_SIZE != 0) {
                    throw new IllegalArgumentException(String.format("Input length not multiple of %d bytes", DES_BLOCK_SIZE));
                }
                byte[] out = new byte[data.length];
                decryptECB(data, 0, data.length, out, 0);
                return out;
            }

            /**
             * A null iv selects DES_NULL_IV; a non-null iv must be exactly one block long.
             */
            @Override
            public byte[] encryptCBC(byte[] data, byte[] iv) {
                if (data.length % DES_BLOCK_SIZE != 0) {
                    throw new IllegalArgumentException(String.format("Input length not multiple of %d bytes", DES_BLOCK_SIZE));
                }
                if (iv != null && iv.length != DES_BLOCK_SIZE) {
                    throw new IllegalArgumentException(String.format("Initialization vector length is not %d bytes", DES_BLOCK_SIZE));
                }
                byte[] newIv = iv != null ? iv : DES_NULL_IV;
                byte[] out = new byte[data.length];
                encryptCBC(data, 0, data.length, newIv, out, 0);
                return out;
            }

            @Override
            public byte[] decryptCBC(byte[] data, byte[] iv) {
                if (data.length % DES_BLOCK_SIZE != 0) {
                    throw new IllegalArgumentException(String.format("Input length not multiple of %d bytes", DES_BLOCK_SIZE));
                }
                if (iv != null && iv.length != DES_BLOCK_SIZE) {
                    throw new IllegalArgumentException(String.format("Initialization vector length is not %d bytes", DES_BLOCK_SIZE));
                }
                byte[] newIv = iv != null ? iv : DES_NULL_IV;
                byte[] out = new byte[data.length];
                decryptCBC(data, 0, data.length, newIv, out, 0);
                return out;
            }
        }

        private DES() {
        }
    }

    /**
     * Triple-DES helpers built from the DES class above.
     */
    public static class DESede {

        /**
         * Applies the three DES keys in encrypt-decrypt-encrypt order, with decryption running the
         * steps in reverse.
         */
        public static final class Key implements BlockCipher {

            private final DES.Key k1;
            private final DES.Key k2;
            private final DES.Key k3;

            /**
             * XORs exactly one 8-byte block of b into a at aOffset, in place; b must hold at least
             * 8 bytes.
             */
            private static void xor(byte[] a, int aOffset, byte[] b) {
                for (int i = 0; i < DES.DES_BLOCK_SIZE; i++) {
                    a[i + aOffset] = (byte) (a[i + aOffset] ^ b[i]);
                }
            }

            /**
             * Copies bLen bytes of b, starting at bOffset, to the start of a.
             */
            private static void copy(byte[] a, byte[] b, int bOffset, int bLen) {
                System.arraycopy(b, bOffset, a, 0, bLen);
            }

            private static byte[] copy(byte[] data) {
                byte[] newData = new byte[data.length];
                copy(newData, data, 0, data.length);
                return newData;
            }

            /**
             * Key bytes 0-7 form k1 and 8-15 form k2. A 24-byte key gives k3 from bytes 16-23; a
             * 16-byte key reuses k1 as k3, giving the two-key variant. Each part then goes through
             * the 8-byte check in DES.Key.
             */
            public Key(byte[] key) {
                if (key.length != 16 && key.length != 24) {
                    throw new IllegalArgumentException("Invalid key length: " + key.length);
                }

                k1 = new DES.Key(Arrays.copyOfRange(key, 0, 8));
                k2 = new DES.Key(Arrays.copyOfRange(key, 8, 16));
                k3 = key.length > 16 ? new DES.Key(Arrays.copyOfRange(key, 16, 24)) : k1;
            }

            /**
             * Each DES step checks the block length and allocates its own array, so the input is
             * never modified.
             */
            @Override
            public byte[] encryptECB(byte[] data) {
                return k3.encryptECB(k2.decryptECB(k1.encryptECB(data)));
            }

            @Override
            public byte[] decryptECB(byte[] data) {
                return k1.decryptECB(k2.encryptECB(k3.decryptECB(data)));
            }

            /**
             * Runs CBC by hand: each block is XORed with the previous ciphertext block (the IV for
             * the first one), then encrypted in place with k1, decrypted with k2 and encrypted
             * with k3. Example for 16 bytes (n = 2): block 0 is XORed with the IV, encrypted and
             * saved in prev, then block 1 is XORed with prev before its own encryption.
             */
            @Override
            public byte[] encryptCBC(byte[] data, byte[] iv) {
                if (data.length % DES.DES_BLOCK_SIZE != 0) {
                    throw new IllegalArgumentException(String.format("Input length not multiple of %d bytes", DES.DES_BLOCK_SIZE));
                }
                if (iv != null && iv.length != DES.DES_BLOCK_SIZE) {
                    throw new IllegalArgumentException(String.format("Initialization vector length is not %d bytes", DES.DES_BLOCK_SIZE));
                }
                byte[] newIv = iv != null ? iv : DES.DES_NULL_IV;
                int n = data.length / DES.DES_BLOCK_SIZE;
                // Works on a copy so the caller's array is left unchanged.
                byte[] out = copy(data);
                // A single block chains only with the IV, so prev is allocated only when there is
                // a later block to feed.
                byte[] prev = n > 1 ? new byte[DES.DES_BLOCK_SIZE] : null;
                for (int i = 0; i < n; i++) {
                    int offset = i * DES.DES_BLOCK_SIZE;
                    xor(out, offset, i == 0 ? newIv : prev);
                    k1.encryptECB(out, offset, DES.DES_BLOCK_SIZE, out, offset);
                    k2.decryptECB(out, offset, DES.DES_BLOCK_SIZE, out, offset);
                    k3.encryptECB(out, offset, DES.DES_BLOCK_SIZE, out, offset);
                    if (n > 1) {
                        // prev must take the block after encryption, because the next block chains
                        // with this ciphertext.
                        copy(prev, out, offset, DES.DES_BLOCK_SIZE);
                    }
                }
                return out;
            }

            /**
             * Reverses encryptCBC per block: k3 decrypt, k2 encrypt, k1 decrypt, then XOR with the
             * IV or the previous ciphertext block.
             */
            @Override
            public byte[] decryptCBC(byte[] data, byte[] iv) {
                if (data.length % DES.DES_BLOCK_SIZE != 0) {
                    throw new IllegalArgumentException(String.format("Input length not multiple of %d bytes", DES.DES_BLOCK_SIZE));
                }
                if (iv != null && iv.length != DES.DES_BLOCK_SIZE) {
                    throw new IllegalArgumentException(String.format("Initialization vector length is not %d bytes", DES.DES_BLOCK_SIZE));
                }
                byte[] newIv = iv != null ? iv : DES.DES_NULL_IV;
                int n = data.length / DES.DES_BLOCK_SIZE;
                byte[] out = copy(data);
                byte[] prev = n > 1 ? new byte[DES.DES_BLOCK_SIZE] : null;
                for (int i = 0; i < n; i++) {
                    int offset = i * DES.DES_BLOCK_SIZE;
                    k3.decryptECB(out, offset, DES.DES_BLOCK_SIZE, out, offset);
                    k2.encryptECB(out, offset, DES.DES_BLOCK_SIZE, out, offset);
                    k1.decryptECB(out, offset, DES.DES_BLOCK_SIZE, out, offset);
                    xor(out, offset, i == 0 ? newIv : prev);
                    if (n > 1) {
                        // The previous ciphertext is read from data, not out, because out's block
                        // has just been decrypted in place and would no longer hold ciphertext.
                        copy(prev, data, offset, DES.DES_BLOCK_SIZE);
                    }
                }
                return out;
            }
        }

        private DESede() {
        }
    }

    /**
     * Common contract for DES.Key and DESede.Key: input lengths must be multiples of the block
     * size and each call returns a new array.
     */
    public interface BlockCipher {

        enum Mode {
            CBC,
            ECB
        }

        byte[] encryptECB(byte[] data);

        byte[] decryptECB(byte[] data);


        byte[] encryptCBC(byte[] data, byte[] iv);

        /**
         * Passes a null IV, which both implementations replace with DES_NULL_IV.
         */
        default byte[] encryptCBC(byte[] data) {
            return encryptCBC(data, null);
        }

        byte[] decryptCBC(byte[] data, byte[] iv);

        default byte[] decryptCBC(byte[] data) {
            return decryptCBC(data, null);
        }
    }

    /**
     * Reads value as a bitLen-bit two's-complement number. A negative value has 2^bitLen added, so
     * with bitLen 8, -1 becomes 255. A result still outside [0, 2^bitLen) throws; for example 300
     * with bitLen 8 is rejected.
     */
    static BigInteger toUnsigned(BigInteger value, int bitLen) {
        if (bitLen < 1) {
            throw new IllegalArgumentException("Invalid bit length:" + bitLen);
        }

        BigInteger ret = new BigInteger(value.toByteArray());
        BigInteger mask = BigInteger.ONE.shiftLeft(bitLen);

        if (ret.compareTo(BigInteger.ZERO) < 0) {
            ret = ret.add(mask);
        }

        if (ret.compareTo(mask) >= 0 || ret.compareTo(BigInteger.ZERO) < 0) {
            throw new IllegalArgumentException("Given signed integer is out of specific range");
        }

        return ret;
    }

    static byte[] toUnsignedByteArray(BigInteger value, int bitLen) {
        // toByteArray adds a leading zero sign byte when the top bit is set. For example, with
        // bitLen 8, -1 becomes 255, which serialises as {0x00, 0xFF}. Since 2 bytes exceed the 1
        // byte that 8 bits need, the first byte is dropped to give {0xFF}.
        byte[] ret = toUnsigned(value, bitLen).toByteArray();
        // Remove padding
        if (ret.length <= (bitLen + 7) / 8) {
            return ret;
        }

        return Arrays.copyOfRange(ret, 1, ret.length);
    }

    public static class Hex {

        private Hex() {

        }

        /**
         * Expects one pair of hex digits per byte, with newLine between pairs. n bytes need 2n +
         * (n-1)d characters for a delimiter of length d, so length + d must divide evenly by d +
         * 2. Example: "0a\r\n1b" with "\r\n" has length 6, and (6 + 2) / 4 gives 2 bytes. A null
         * newLine means no delimiter, and an empty string yields an empty array.
         */
        public static byte[] fromHex(String s, String newLine) throws IllegalArgumentException {
            if (newLine == null) {
                newLine = "";
            }
            if ((s.length() + newLine.length()) % (newLine.length() + 2) != 0) {
                throw new IllegalArgumentException("Invalid length");
            }
            int len = (s.length() + newLine.length()) / (newLine.length() + 2);
            byte[] data = new byte[len];
            for (int i = 0, pos = 0; i < len; i++) {
                if (i > 0) {
                    // Each byte after the first must be preceded by exactly the delimiter text;
                    // the length check above guarantees the substring stays in bounds.
                    String delimiter = s.substring(pos, pos + newLine.length());
                    if (!delimiter.equals(newLine)) {
                        throw new IllegalArgumentException(String.format("Invalid delimiter (expected: \"%s\", read: \"%s\")", newLine, delimiter));
                    }
                    pos += newLine.length();
                }
                String sByte = s.substring(pos, pos + 2);
                pos += 2;
                try {
                    // Parse failures are rethrown as IllegalArgumentException, so callers handle
                    // one exception type for every bad input.
                    int iByte = Integer.parseInt(sByte, 16);
                    data[i] = (byte) iByte;
                } catch (NumberFormatException ex) {
                    throw new IllegalArgumentException(ex);
                }
            }
            return data;
        }

        public static byte[] fromHex(String s) throws IllegalArgumentException {
            return fromHex(s, "");
        }

        /**
         * Writes len bytes from offset as two lowercase hex digits each; Formatter treats a Byte
         * as unsigned for %x, so (byte) 0xAB gives "ab". eol goes between bytes but not after the
         * last, and a null eol adds nothing.
         */
        public static String toHex(byte[] data, int offset, int len, String eol) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < len; i++, offset++) {
                if (i > 0) {
                    s.append(eol == null ? "" : eol);
                }
                s.append(String.format("%02x", data[offset]));
            }
            return s.toString();
        }

        public static String toHex(byte[] data, String eol) {
            return toHex(data, 0, data.length, eol);
        }

        public static String toHex(byte[] data) {
            return toHex(data, "");
        }
    }

    public static class StringUtils {

        private StringUtils() {

        }

        /**
         * Skips leading characters that equal any of chars, autoboxed for equalsAny. If every
         * character matches, the result is "". With no chars nothing is removed.
         */
        public static String ltrim(String s, Character... chars) {
            int i;
            for (i = 0; i < s.length() && equalsAny(s.charAt(i), chars); i++) ;
            return s.substring(i);
        }

        /**
         * Uses Character.isWhitespace, so it also strips tabs and line breaks, not only spaces.
         */
        public static String ltrim(String s) {
            int i;
            for (i = 0; i < s.length() && Character.isWhitespace(s.charAt(i)); i++) ;
            return s.substring(i);
        }

        /**
         * Scans backwards; i ends on the last character to keep, so the substring ends at i + 1.
         * If all characters are trimmed, i reaches -1 and the result is "".
         */
        public static String rtrim(String s, Character... chars) {
            int i;
            for (i = s.length() - 1; i >= 0 && equalsAny(s.charAt(i), chars); i--) ;
            return s.substring(0, i + 1);
        }

        public static String rtrim(String s) {
            int i;
            for (i = s.length() - 1; i >= 0 && Character.isWhitespace(s.charAt(i)); i--) ;
            return s.substring(0, i + 1);
        }
    }

    /**
     * get runs init at most once per successful call under the instance lock. The separate flag
     * means a null result is cached too. If init throws, initialized stays false and the next get
     * tries again.
     */
    public abstract static class Lazy<T> {

        private T wrapped = null;
        private boolean initialized = false;

        protected abstract T init();

        final synchronized T get() {
            if (!initialized) {
                wrapped = init();
                initialized = true;
            }
            return wrapped;
        }
    }

    /**
     * Runs queued Runnables in FIFO order on the thread that calls start, which blocks until stop
     * or an interrupt. Other threads add work with invokeLater. All queue access and the stop flag
     * changes inside locks use the queue's monitor.
     */
    public static class TaskQueue {

        private final LinkedList<Runnable> queue = new LinkedList<>();
        /**
         * Starts true so isRunning is false until start is called.
         */
        private boolean stop = true;

        public final boolean isRunning() {
            synchronized (queue) {
                return !stop;
            }
        }

        /**
         * Hook for subclasses to wrap how each task runs; it is called outside the queue lock.
         */
        protected void execute(Runnable task) {
            task.run();
        }

        protected void onStop() {

        }

        public final void start() {
            if (isRunning()) {
                throw new IllegalStateException("Already running");
            }
            stop = false;
            while (true) {
                Runnable task = null;
                synchronized (queue) {
                    // Waits only while running with nothing queued. invokeLater and stop both
                    // notify to end the wait, and an interrupt is treated as a stop request.
                    if (queue.isEmpty() && !stop) {
                        try {
                            queue.wait();
                        } catch (InterruptedException ignored) {
                            stop = true;
                        }
                    }
                    // The task is taken under the lock but run outside it, so invokeLater and stop
                    // are not held up while a task executes.
                    if (!stop && !queue.isEmpty()) {
                        task = queue.pollFirst();
                    }
                }
                // After a stop, anything still queued is discarded and onStop runs on the loop
                // thread before start returns.
                if (!isRunning()) {
                    synchronized (queue) {
                        queue.clear();
                    }
                    onStop();
                    break;
                }
                // task is null after a wakeup that found nothing to run, such as a notify whose
                // task was already taken.
                if (task != null) {
                    execute(task);
                }
            }
        }

        /**
         * Drops every pending task; a task already running finishes, and the loop exits on its
         * next check.
         */
        public final void stop() {
            synchronized (queue) {
                stop = true;
                queue.clear();
                queue.notify();
            }
        }

        /**
         * Tasks added before start stay queued and run once start is called, because start only
         * clears the queue after a stop.
         */
        public final void invokeLater(Runnable task) {
            if (task == null) {
                throw new IllegalArgumentException("Task cannot be null");
            }
            synchronized (queue) {
                queue.add(task);
                queue.notify();
            }
        }
    }

    /**
     * Mutable holder whose value can be read and replaced through get and set or the public field.
     */
    public static class Wrapper<T> {
        public T wrapped;

        public Wrapper(T wrapped) {
            this.wrapped = wrapped;
        }

        public Wrapper() {
            this(null);
        }

        public T get() {
            return wrapped;
        }

        public void set(T wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public String toString() {
            // Returns null itself, not the text "null", when nothing is held.
            return wrapped == null ? null : wrapped.toString();
        }
    }
}
