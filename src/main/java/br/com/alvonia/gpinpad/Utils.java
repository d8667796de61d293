/*
 * Package-private helpers covering value and byte-range checks, hex conversion, string trimming,
 * unsigned BigInteger conversion, mutable and lazy holders, DES and Triple DES block ciphers, and
 * a single-consumer task queue. The ciphers are layered: DES.Key wraps a JCE Cipher, and
 * DESede.Key builds ECB and CBC by running DES.Key's offset-based methods on each 8-byte block in
 * place. BlockCipher is their shared contract, where a null IV means eight zero bytes. TaskQueue
 * is driven by one thread blocked inside start(), while other threads feed it through
 * invokeLater() and end it with stop().
 */
package br.com.alvonia.gpinpad;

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
     * Returns true when val equals at least one argument, compared with equals(). Two nulls count
     * as equal, a null never matches a non-null item, and an empty argument list gives false.
     * Example: equalsAny('a', 'b', 'a') matches on the second item.
     */
    @SafeVarargs
    public static <T> boolean equalsAny(T val, T... args) {
        for (final T item : args) {
            if (val == null && item == null) {
                return true;
            }

            if (val != null && item != null && val.equals(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Máximo e mínimo de um inteiro.
     *
     * @param val Valor a ser truncado.
     * @return Valor entre os parâmetros min e max.
     */
    public static <N extends Number & Comparable<N>> N truncate(N val, N min,
            N max) {
        // Rejects an inverted interval before clamping. Equal bounds are allowed and then pin
        // every value to that bound. Example: truncate(15, 0, 10) returns 10 and truncate(-3, 0,
        // 10) returns 0.
        if (min.compareTo(max) > 0) {
            throw new IllegalArgumentException("min > max");
        }

        if (val.compareTo(min) < 0) {
            return min;
        }
        if (val.compareTo(max) > 0) {
            return max;
        }

        return val;
    }

    /**
     * Repete um caractere num buffer.
     *
     * @param chr Caractere.
     * @param len Quantidade de caracteres.
     * @return Buffer formatado.
     */
    public static String repeat(char chr, int len) {
        // A negative len makes the allocation throw NegativeArraySizeException, and zero yields an
        // empty string.
        final char[] arr = new char[len];
        for (int i = 0; i < len; i++) {
            arr[i] = chr;
        }

        return new String(arr);
    }

    /**
     * Inclusive interval of unsigned byte values. It is validated at construction so both ends lie
     * in 0..255 and min does not exceed max. Because the fields are final, a built range stays
     * valid.
     */
    public static class UByteRange {
        private static final int MIN_VALUE = 0;
        private static final int MAX_VALUE = 255;

        public final int min, max;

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

        /**
         * Single-value range: new UByteRange(0x1C) accepts only that byte.
         */
        public UByteRange(int val) {
            this(val, val);
        }
    }

    /**
     * Linear scan that stops at the first range containing val. With no ranges at all the result
     * is false.
     */
    public static boolean isInsideRange(int val, UByteRange... ranges) {
        boolean isInside = false;
        for (final UByteRange range : ranges) {
            if (val >= range.min && val <= range.max) {
                isInside = true;
                break;
            }
        }
        return isInside;
    }

    /**
     * Returns the index of the first byte that falls in none of the ranges, or -1 when every byte
     * is accepted. Example: buf {0x31, 0x7F} with range 0x30..0x39 returns 1. Without ranges any
     * non-empty buffer gives 0, and an empty buffer always gives -1.
     */
    public static int getInvalidIndex(byte[] buf, UByteRange... ranges) {
        int invalidIndex = -1;
        for (int i = 0; i < buf.length; i++) {
            // Masking turns the signed Java byte into 0..255 so it compares correctly with
            // UByteRange bounds. Without it, 0x80 would read as -128 and fall outside every range.
            final int val = buf[i] & 0xFF;
            if (!isInsideRange(val, ranges)) {
                invalidIndex = i;
                break;
            }
        }
        return invalidIndex;
    }

    public static class Hex {
        private Hex() {}
        /**
         * Converte a representação hex para um array de bytes.
         *
         * @param hex Representação hexadecimal.
         * @param separator Separador.
         * @return Array de bytes.
         */
        public static byte[] fromHex(String hex, String separator)
                throws IllegalArgumentException {
            // A null separator is handled as no separator, so fromHex(hex, null) behaves like
            // fromHex(hex).
            if (separator == null) {
                separator = "";
            }

            // n bytes take 2n digits plus n-1 separators, so adding one separator length gives
            // n*(sep+2), which must divide evenly. Example: "0a:ff" with ":" gives (5+1)/3 = 2
            // bytes, while "0a:f" gives 5, is not a multiple of 3, and is rejected. An empty
            // string yields an empty array only with an empty separator.
            if (((hex.length() + separator.length()) % (separator.length() + 2)) != 0) {
                throw new IllegalArgumentException("Invalid length");
            }

            final int len = (hex.length() + separator.length())
                    / (separator.length() + 2);
            final byte[] bytes = new byte[len];
            for (int i = 0, k = 0; i < len; i++) {
                // The separator sits before every byte except the first and is compared
                // positionally, so it must match exactly.
                if (i > 0) {
                    final String _separator = hex.substring(k, k + separator.length());
                    if (!_separator.equals(separator)) {
                        throw new IllegalArgumentException(String.format(
                                "Invalid delimiter (expected: \"%s\", read: \"%s\")", separator,
                                _separator));
                    }
                    k += separator.length();
                }

                try {
                    // Each two-character pair is parsed in base 16 and narrowed to a byte, so "ff"
                    // becomes -1. Non-hex characters surface as IllegalArgumentException wrapping
                    // the NumberFormatException.
                    bytes[i] = (byte) Integer.parseInt(hex.substring(k, k + 2), 16);
                } catch (NumberFormatException ex) {
                    throw new IllegalArgumentException(ex);
                }
                k += 2;
            }

            return bytes;
        }

        /**
         * Converte a representação hex para um array de bytes.
         *
         * @param hex Representação hexadecimal.
         * @return Array de bytes.
         */
        public static byte[] fromHex(String hex)
                throws IllegalArgumentException {
            // Expects two hex digits per byte with nothing between them.
            return fromHex(hex, "");
        }

        /**
         * Converte um array de bytes para representação hex.
         *
         * @param val Array de bytes.
         * @param offset Posição no array de bytes.
         * @param length Tamanho do array de bytes.
         * @param separator Separador.
         * @return Buffer formatado.
         */
        public static String toHex(byte[] val, int offset, int length,
                String separator) {
            // Reads length bytes starting at offset and puts the separator between bytes, never at
            // the ends. Example: {0x0a, (byte) 0xff} with ":" gives "0a:ff". %02x pads to two
            // lowercase digits and prints a negative Byte as its unsigned value, so the output
            // parses back through fromHex with the same separator.
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                if (i > 0) {
                    builder.append(separator != null ? separator : "");
                }
                builder.append(String.format("%02x", val[offset++]));
            }

            return builder.toString();
        }

        /**
         * Converte um array de bytes para representação hex.
         *
         * @param val Array de bytes.
         * @param separator Separador.
         * @return Buffer formatado.
         */
        public static String toHex(byte[] val, String separator) {
            // Whole-array shortcut.
            return toHex(val, 0, val.length, separator);
        }

        /**
         * Converte um array de bytes para representação hex.
         *
         * @param val Array de bytes.
         * @return Buffer formatado.
         */
        public static String toHex(byte[] val) {
            // Whole array with no separator.
            return toHex(val, "");
        }
    }

    public static class StringUtils {
        private StringUtils() {}

        /**
         * Strips the given chars from the start of a string.
         *
         * @param str String.
         * @param rem Chars.
         * @return The string without the leading chars.
         */
        public static String ltrim(String str, Character... rem) {
            // Advances past every leading character equal to any of rem, then returns the rest.
            // With no chars given nothing is stripped, and a string made only of those chars
            // becomes empty.
            int i = 0;
            while (i < str.length() && equalsAny(str.charAt(i), rem)) {
                i++;
            }

            return str.substring(i);
        }

        /**
         * Strips whitespace from the start of a string.
         *
         * @param str String.
         * @return The string without whitespace.
         */
        public static String ltrim(String str) {
            // Whitespace is judged by Character.isWhitespace, so tabs and line breaks are stripped
            // but a non-breaking space is kept.
            int i = 0;
            while (i < str.length() && Character.isWhitespace(str.charAt(i))) {
                i++;
            }

            return str.substring(i);
        }

        /**
         * Strips the given chars from the end of a string.
         *
         * @param str String.
         * @param rem Chars.
         * @return The string without the trailing chars.
         */
        public static String rtrim(String str, Character... rem) {
            // Walks back from the last index while characters match rem, so i ends on the last
            // kept character and substring(0, i + 1) keeps up to it. An all-matching string leaves
            // i at -1 and returns empty.
            int i = str.length() - 1;
            while (i >= 0 && equalsAny(str.charAt(i), rem)) {
                i--;
            }

            return str.substring(0, i + 1);
        }

        /**
         * Strips whitespace from the end of a string.
         *
         * @param str String.
         * @return The string without whitespace.
         */
        public static String rtrim(String str) {
            // Same backward scan as the other rtrim, with Character.isWhitespace as the test.
            int i = str.length() - 1;
            while (i >= 0 && Character.isWhitespace(str.charAt(i))) {
                i--;
            }

            return str.substring(0, i + 1);
        }
    }

    /**
     * Maps a signed value into 0..2^bitLen-1 by adding 2^bitLen to negatives, then refuses
     * anything still outside that range. Example: -1 with bitLen 8 becomes 255, while 256 with
     * bitLen 8 throws.
     */
    static BigInteger toUnsigned(BigInteger val, int bitLen) {
        if (bitLen < 1) {
            throw new IllegalArgumentException(
                    "Invalid bit length:" + bitLen);
        }

        BigInteger uVal = new BigInteger(val.toByteArray());

        final BigInteger maxBitLenPlusOne = BigInteger.ONE.shiftLeft(bitLen);
        if (uVal.compareTo(BigInteger.ZERO) < 0) {
            uVal = uVal.add(maxBitLenPlusOne);
        }

        if ((uVal.compareTo(maxBitLenPlusOne) >= 0)
                || (uVal.compareTo(BigInteger.ZERO) < 0)) {
            throw new IllegalArgumentException(
                    "Given signed integer is out of specific range");
        }

        return uVal;
    }

    static byte[] toUnsignedByteArray(BigInteger val, int bitLen) {
        final BigInteger uVal = toUnsigned(val, bitLen);

        /*
         * toByteArray() might return leading 0x00. Hence we check if leading
         * byte is 0x00 and it is non-essential remove that.
         */
        final byte[] unsignedBigInt = uVal.toByteArray();
        // The two's-complement encoding of a value whose top bit is set gains a leading 0x00 sign
        // byte. When the array is longer than bitLen/8 rounded up, that first byte is dropped.
        // Example: 255 with bitLen 8 encodes as {0x00, 0xFF} and returns {0xFF}. Shorter results
        // are not left-padded, so 1 with bitLen 16 returns the single byte {0x01}.
        if (unsignedBigInt.length <= (bitLen + 7) / 8) {
            return unsignedBigInt;
        } else {
            return Arrays.copyOfRange(unsignedBigInt, 1,
                    unsignedBigInt.length);
        }
    }

    /**
     * Wrapper um tipo T.
     */
    public static class Wrapper<T> {
        /**
         * Public and mutable. get() and set() are plain accessors over this field, and no
         * synchronization guards it.
         */
        public T wrapped = null;

        public Wrapper(T val) {
            this.wrapped = val;
        }

        public Wrapper() {
            this(null);
        }

        /**
         * Obtêm a instância encapsulada.
         *
         * @return Objeto encapsulado.
         */
        public T get() {
            return this.wrapped;
        }

        /**
         * Substitui a instância encapsulada.
         *
         * @param wrapped Novo objeto encapsulado.
         */
        public void set(T wrapped) {
            this.wrapped = wrapped;
        }

        /*
         * Overrides.
         */

        @Override
        public String toString() {
            // Returns null rather than the string "null" when nothing is wrapped.
            return this.wrapped == null ? null : this.wrapped.toString();
        }
    }

    /**
     * Lazy initialization.
     */
    public static abstract class Lazy<T> {
        private T wrapped = null;
        /**
         * A separate flag lets a null result from init() count as done, so init() runs at most
         * once per instance.
         */
        private boolean initialized = false;

        /**
         * Synchronized on the instance, so concurrent first callers wait for a single init() call
         * and all receive the same value. If init() throws, the flag stays false and the next
         * get() retries.
         */
        synchronized final T get() {
            if (!this.initialized) {
                this.wrapped = this.init();
                this.initialized = true;
            }

            return this.wrapped;
        }

        protected abstract T init();
    }

    /**
     * DES.
     */
    public static class DES {
        private DES() {}

        /**
         * Both transformations use NoPadding, so every input must already be a whole number of
         * 8-byte blocks. The public methods check this before reaching the JCE.
         */
        static final String DES_ALGORITHM = "DES";

        /** Tamanho do bloco (bytes). */
        public static final int DES_BLOCK_SIZE = 8;

        /** Tamanho da chave (bytes). */
        public static final int DES_KEY_SIZE = 8;

        /** Vetor de inicialização nulo. */
        static final byte[] DES_NULL_IV = { 0, 0, 0, 0, 0, 0, 0, 0 };

        /** DES/ECB/NoPadding. */
        static final String DES_ECB_TRANSFORMATION = "DES/ECB/NoPadding";

        /** DES/CBC/NoPadding. */
        static final String DES_CBC_TRANSFORMATION = "DES/CBC/NoPadding";

        /**
         * Implementação de DES.
         */
        public static final class Key implements BlockCipher {
            /** DES.key. */
            private final SecretKeySpec key;

            /*
             * Métodos internos.
             */

            void encryptECB(byte[] in, int inOffset, int length, byte[] out, int outOffset) {
                // Offset-based variant that obtains a fresh Cipher per call, so the key holds no
                // cipher state between calls. Output may overwrite the input range, which
                // DESede.Key relies on to transform one block of its buffer in place. Checked JCE
                // exceptions are rethrown unchecked.
                try {
                    final Cipher cipher = Cipher.getInstance(DES_ECB_TRANSFORMATION);
                    cipher.init(Cipher.ENCRYPT_MODE, this.key);
                    cipher.doFinal(in, inOffset, length, out, outOffset);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException
                        | InvalidKeyException | IllegalBlockSizeException
                        | BadPaddingException | ShortBufferException e) {
                    throw new RuntimeException(e);
                }
            }

            /**
             * Mirror of the offset-based encrypt, in DECRYPT_MODE.
             */
            void decryptECB(byte[] in, int inOffset, int length, byte[] out, int outOffset) {
                try {
                    final Cipher cipher = Cipher.getInstance(DES_ECB_TRANSFORMATION);
                    cipher.init(Cipher.DECRYPT_MODE, this.key);
                    cipher.doFinal(in, inOffset, length, out, outOffset);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException
                        | InvalidKeyException | IllegalBlockSizeException
                        | BadPaddingException | ShortBufferException e) {
                    throw new RuntimeException(e);
                }
            }

            /**
             * Chaining covers only the given range. The iv must be one 8-byte block, or cipher
             * init fails and is rethrown unchecked.
             */
            void encryptCBC(byte[] in, int inOffset, int length, byte[] iv, byte[] out, int outOffset) {
                try {
                    final Cipher cipher = Cipher.getInstance(DES_CBC_TRANSFORMATION);
                    cipher.init(Cipher.ENCRYPT_MODE, this.key, new IvParameterSpec(iv));
                    cipher.doFinal(in, inOffset, length, out, outOffset);
                } catch (InvalidAlgorithmParameterException
                        | NoSuchPaddingException | NoSuchAlgorithmException
                        | InvalidKeyException | IllegalBlockSizeException
                        | BadPaddingException | ShortBufferException e) {
                    throw new RuntimeException(e);
                }
            }

            void decryptCBC(byte[] in, int inOffset, int length, byte[] iv, byte[] out, int outOffset) {
                try {
                    final Cipher cipher = Cipher.getInstance(DES_CBC_TRANSFORMATION);
                    cipher.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(iv));
                    cipher.doFinal(in, inOffset, length, out, outOffset);
                } catch (InvalidAlgorithmParameterException
                        | NoSuchPaddingException | NoSuchAlgorithmException
                        | InvalidKeyException | IllegalBlockSizeException
                        | BadPaddingException | ShortBufferException e) {
                    throw new RuntimeException(e);
                }
            }

            /*
             * Interface BlockCipher.
             */

            @Override
            public byte[] encryptECB(byte[] in) {
                // The whole-block check fails early with a clear message. The result is a new
                // array of the same length as in.
                if ((in.length % DES_BLOCK_SIZE) != 0) {
                    throw new IllegalArgumentException(
                            String.format("Input length not multiple of %d bytes",
                                    DES_BLOCK_SIZE));
                }

                final byte[] out = new byte[in.length];
                this.encryptECB(in, 0, in.length, out, 0);

                return out;
            }

            @Override
            public byte[] decryptECB(byte[] in) {
                if ((in.length % DES_BLOCK_SIZE) != 0) {
                    throw new IllegalArgumentException(
                            String.format("Input length not multiple of %d bytes",
                                    DES_BLOCK_SIZE));
                }

                final byte[] out = new byte[in.length];
                this.decryptECB(in, 0, in.length, out, 0);

                return out;
            }

            /**
             * A null iv becomes the all-zero block DES_NULL_IV, and any other iv must be exactly
             * one block. The whole input is chained in a single cipher call.
             */
            @Override
            public byte[] encryptCBC(byte[] in, byte[] iv) {
                /* Verificações */
                if ((in.length % DES_BLOCK_SIZE) != 0) {
                    throw new IllegalArgumentException(
                            String.format("Input length not multiple of %d bytes",
                                    DES_BLOCK_SIZE));
                }
                if ((iv != null) && (iv.length != DES_BLOCK_SIZE)) {
                    throw new IllegalArgumentException(
                            String.format("Initialization vector length is not %d bytes",
                                    DES_BLOCK_SIZE));
                }

                if (iv == null) {
                    iv = DES_NULL_IV;
                }

                final byte[] out = new byte[in.length];
                this.encryptCBC(in, 0, in.length, iv, out, 0);

                return out;
            }

            /**
             * Same checks and null-iv default as encryptCBC. The length passed is out.length,
             * which equals in.length.
             */
            @Override
            public byte[] decryptCBC(byte[] in, byte[] iv) {
                /* Verificações */
                if ((in.length % DES_BLOCK_SIZE) != 0) {
                    throw new IllegalArgumentException(
                            String.format("Input length not multiple of %d bytes",
                                    DES_BLOCK_SIZE));
                }
                if ((iv != null) && (iv.length != DES_BLOCK_SIZE)) {
                    throw new IllegalArgumentException(
                            String.format("Initialization vector length is not %d bytes",
                                    DES_BLOCK_SIZE));
                }

                if (iv == null) {
                    iv = DES_NULL_IV;
                }

                final byte[] out = new byte[in.length];
                this.decryptCBC(in, 0, out.length, iv, out, 0);

                return out;
            }

            /*
             * Construtor.
             */

            public Key(byte[] val) {
                // Only the 8-byte length is enforced here, and the bytes are otherwise used as
                // given.
                if (val.length != DES_KEY_SIZE) {
                    throw new IllegalArgumentException(
                            "Invalid key length: " + val.length);
                }

                this.key = new SecretKeySpec(val, DES_ALGORITHM);
            }
        }
    }

    /**
     * Triple DES.
     */
    public static class DESede {
        private DESede() {}

        /**
         * Implementação de Triple DES.
         */
        public static final class Key implements BlockCipher {
            /**
             * Three single-DES stages applied encrypt-decrypt-encrypt. With a 16-byte key,
             * thirdKey is the same object as firstKey.
             */
            private final DES.Key firstKey;
            private final DES.Key secondKey;
            private final DES.Key thirdKey;

            /**
             * Copies length bytes from src at offset into the start of dst. The destination comes
             * first, unlike System.arraycopy.
             */
            private static void copy(byte[] dst, byte[] src, int offset,
                    int length) {
                System.arraycopy(src, offset, dst, 0, length);
            }

            private static byte[] copy(byte[] val) {
                final byte[] dst = new byte[val.length];
                copy(dst, val, 0, val.length);

                return dst;
            }

            /**
             * XORs exactly one 8-byte block of val, starting at its index 0, into dst at offset.
             */
            private static void xor(byte[] dst, int offset, byte[] val) {
                for (int i = 0; i < DES.DES_BLOCK_SIZE; i++) {
                    dst[i + offset] ^= val[i];
                }
            }

            /*
             * Interface BlockCipher.
             */

            @Override
            public byte[] encryptECB(byte[] in) {
                // EDE order: encrypt with the first key, decrypt with the second, encrypt with the
                // third. Each DES stage checks the block multiple, so a bad length fails in the
                // first stage.
                final byte[] temp = this.firstKey.encryptECB(in);
                return this.thirdKey.encryptECB(
                        this.secondKey.decryptECB(temp));
            }

            @Override
            public byte[] decryptECB(byte[] in) {
                // Exact inverse of encryptECB: decrypt with the third key, encrypt with the
                // second, then decrypt with the first.
                final byte[] temp = this.secondKey.encryptECB(
                        this.thirdKey.decryptECB(in));

                return this.firstKey.decryptECB(temp);
            }

            /**
             * CBC is built block by block here rather than through DES.Key's CBC, because the
             * chaining must wrap the whole three-stage transform. Each plaintext block is XORed
             * with the previous ciphertext block, then passed through the EDE stages.
             */
            @Override
            public byte[] encryptCBC(byte[] in, byte[] iv) {
                /* Verificações */
                if ((in.length % DES.DES_BLOCK_SIZE) != 0) {
                    throw new IllegalArgumentException(
                            String.format("Input length not multiple of %d bytes",
                                    DES.DES_BLOCK_SIZE));
                }
                if ((iv != null) && (iv.length != DES.DES_BLOCK_SIZE)) {
                    throw new IllegalArgumentException(
                            String.format("Initialization vector length is not %d bytes",
                                    DES.DES_BLOCK_SIZE));
                }

                if (iv == null) {
                    iv = DES.DES_NULL_IV;
                }

                final int blockCount = in.length / DES.DES_BLOCK_SIZE;
                // out starts as a copy of the plaintext and is turned into ciphertext in place.
                // Earlier blocks of out therefore already hold ciphertext when later blocks need
                // them.
                final byte[] out = copy(in);
                for (int i = 0; i < blockCount; i++) {
                    int offset = i * DES.DES_BLOCK_SIZE;

                    /* Operação XOR do texto plano com o vetor de inicialização */
                    if (i == 0) {
                        // The first block is chained to the IV.
                        xor(out, offset, iv);
                    } else {
                        final byte[] vector;

                        /* Recorre ao último bloco cifrado se houver mais do que um bloco */
                        if (blockCount > 1) {
                            // For later blocks the chaining value is the ciphertext just produced
                            // for the previous block, read from out at offset - 8. Example: with
                            // 16 bytes of input, block 1 at offset 8 is XORed with out[0..8].
                            vector = new byte[DES.DES_BLOCK_SIZE];
                            copy(vector, out, offset - DES.DES_BLOCK_SIZE,
                                    vector.length);
                        } else {
                            vector = in;
                        }

                        xor(out, offset, vector);
                    }

                    /* Encriptar */
                    this.firstKey.encryptECB(out, offset, DES.DES_BLOCK_SIZE, out, offset);
                    // The stages run on out in place, each covering only this block at offset,
                    // through the offset-based DES methods.
                    this.secondKey.decryptECB(out, offset, DES.DES_BLOCK_SIZE, out, offset);
                    this.thirdKey.encryptECB(out, offset, DES.DES_BLOCK_SIZE, out, offset);
                }

                return out;
            }

            /**
             * Inverse of encryptCBC: each block goes through the reversed stages, then is XORed
             * with the previous ciphertext block, or with the IV for the first block.
             */
            @Override
            public byte[] decryptCBC(byte[] in, byte[] iv) {
                /* Verificações */
                if ((in.length % DES.DES_BLOCK_SIZE) != 0) {
                    throw new IllegalArgumentException(
                            String.format("Input length not multiple of %d bytes",
                                    DES.DES_BLOCK_SIZE));
                }
                if ((iv != null) && (iv.length != DES.DES_BLOCK_SIZE)) {
                    throw new IllegalArgumentException(
                            String.format("Initialization vector length is not %d bytes",
                                    DES.DES_BLOCK_SIZE));
                }

                if (iv == null) {
                    iv = DES.DES_NULL_IV;
                }

                final int blockCount = in.length / DES.DES_BLOCK_SIZE;
                // Previous ciphertext blocks are read from in, not out, because out is overwritten
                // with plaintext as the loop proceeds.
                final byte[] out = copy(in);
                for (int i = 0; i < blockCount; i++) {
                    int offset = i * DES.DES_BLOCK_SIZE;

                    /* Desencriptar */
                    this.thirdKey.decryptECB(out, offset, DES.DES_BLOCK_SIZE, out, offset);
                    this.secondKey.encryptECB(out, offset, DES.DES_BLOCK_SIZE, out, offset);
                    this.firstKey.decryptECB(out, offset, DES.DES_BLOCK_SIZE, out, offset);

                    /*
                     * Se houver mais do que um bloco, recorrer ao último bloco
                     * cifrado de entrada
                     */
                    if (i == 0) {
                        // The first recovered block is unchained with the IV.
                        xor(out, offset, iv);
                    } else {
                        final byte[] vector;

                        if (blockCount > 1) {
                            // Example: with 16 bytes of input, block 1 is XORed with in[0..8]
                            // after its three stages.
                            vector = new byte[DES.DES_BLOCK_SIZE];
                            copy(vector, in, offset - DES.DES_BLOCK_SIZE,
                                    vector.length);
                        } else {
                            vector = iv;
                        }

                        xor(out, offset, vector);
                    }
                }

                return out;
            }

            /*
             * Construtor.
             */

            public Key(byte[] val) {
                // Accepts a 16-byte key (K1, K2, with K1 reused as K3) or a 24-byte key (K1, K2,
                // K3). Each 8-byte slice is copied into its own DES.Key, so the caller's array is
                // not kept.
                if (val.length != 16 && val.length != 24) {
                    throw new IllegalArgumentException(
                            "Invalid key length: " + val.length);
                }

                this.firstKey = new DES.Key(
                        Arrays.copyOfRange(val, 0, 8));

                this.secondKey = new DES.Key(
                        Arrays.copyOfRange(val, 8, 16));

                if (val.length > 16) {
                    this.thirdKey = new DES.Key(
                            Arrays.copyOfRange(val, 16, 24));
                } else {
                    this.thirdKey = this.firstKey;
                }
            }
        }
    }

    /**
     * Interface para encriptação por bloco.
     */
    public static interface BlockCipher {
        /**
         * Names the two chaining modes this interface offers.
         */
        enum Mode {
            CBC, ECB
        }

        /**
         * Encripta utilizando ECB.
         *
         * @param in Entrada.
         * @return Saída encriptada.
         */
        public byte[] encryptECB(byte[] in);

        /**
         * Desencripta utilizando ECB.
         *
         * @param in Entrada.
         * @return Saída desencriptada.
         */
        public byte[] decryptECB(byte[] in);

        /**
         * Encripta utilizando CBC.
         *
         * @param in Entrada.
         * @param iv Vetor de inicialização.
         * @return Saída encriptada.
         */
        public byte[] encryptCBC(byte[] in, byte[] iv);

        /**
         * Encripta utilizando CBC.
         *
         * @param in Entrada.
         * @return Saída encriptada.
         */
        public default byte[] encryptCBC(byte[] in) {
            // Passes a null IV, which both DES.Key and DESede.Key replace with eight zero bytes.
            return this.encryptCBC(in, null);
        }

        /**
         * Desencripta utilizando CBC.
         *
         * @param in Entrada.
         * @param iv Vetor de inicialização.
         * @return Saída desencriptada.
         */
        public byte[] decryptCBC(byte[] in, byte[] iv);

        /**
         * Desencripta utilizando CBC.
         *
         * @param in Entrada.
         * @return Saída desencriptada.
         */
        public default byte[] decryptCBC(byte[] in) {
            // Null IV, so decryption assumes the same all-zero block as encryptCBC(in).
            return this.decryptCBC(in, null);
        }
    }

    /**
     * Lista simples para processamento simples de tarefas.
     */
    public static class TaskQueue {
        /**
         * Holds pending tasks in FIFO order and also serves as the lock and wait/notify monitor
         * for stop.
         */
        private final LinkedList<Runnable> queue = new LinkedList<>();
        /**
         * Starts true, so a new queue reports not running until start() is entered.
         */
        private boolean stop = true;

        public final boolean isRunning() {
            boolean running;

            synchronized (this.queue) {
                running = !this.stop;
            }

            return running;
        }

        /**
         * Inicia o processamento dos comandos. Bloqueia a thread.
         */
        public final void start() {
            // Runs the loop on the calling thread until stop() or an interrupt. Tasks queued
            // before start() are processed first, in the order they were added.
            if (this.isRunning()) {
                throw new IllegalStateException("Already running");
            }

            this.stop = false;

            do {
                final Runnable task;
                final boolean stopped;

                synchronized (this.queue) {
                    // Waits only when idle. A wakeup with nothing queued leaves task null, and the
                    // loop comes back here to wait again. An interrupt during the wait is treated
                    // like stop().
                    if (this.queue.isEmpty() && !this.stop) {
                        try {
                            this.queue.wait();
                        } catch (InterruptedException ex) {
                            this.stop = true;
                        }
                    }
                    // Takes at most one task per pass, and none once stopping. Anything still
                    // queued at that point is discarded.
                    task = !this.stop && !this.queue.isEmpty() ? this.queue.pollFirst() : null;
                    stopped = this.stop;
                    if (stopped) {
                        this.queue.clear();
                    }
                }

                // onStop() and each task run on the start() thread outside the lock, so a task may
                // call invokeLater() or stop() without blocking on the queue.
                if (stopped) {
                    this.onStop();
                    break;
                }

                if (task != null) {
                    this.execute(task);
                }
            } while (true);
        }

        /**
         * Pára o processamento de comandos.
         */
        public final void stop() {
            // Sets the flag, drops pending tasks and wakes the waiting loop. A task already
            // running finishes first, then start() calls onStop() and returns. The flag stays
            // true, so start() can be called again.
            synchronized (this.queue) {
                this.stop = true;
                this.queue.clear();
                this.queue.notify();
            }
        }

        /**
         * Acrescenta um novo comando para processamento.
         *
         * @param task Task.
         */
        public final void invokeLater(Runnable task) {
            // Appends at the tail and wakes the loop if it is waiting. Tasks added while not
            // running stay queued for the next start().
            if (task == null) {
                throw new IllegalArgumentException("Task cannot be null");
            }

            synchronized (this.queue) {
                this.queue.add(task);
                this.queue.notify();
            }
        }

        /**
         * Handler chamado quando stop() foi chamado ou a thread foi
         * interrompida.
         */
        protected void onStop() {}

        /**
         * Processa a tarefa.
         *
         * @param task Task.
         */
        protected void execute(Runnable task) {
            // Override point called for each task on the start() thread; the default simply runs
            // it.
            task.run();
        }
    }
}
