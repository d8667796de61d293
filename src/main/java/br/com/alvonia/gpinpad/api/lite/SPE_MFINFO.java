package br.com.alvonia.gpinpad.api.lite;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameter class for PIN pad file information.
 *
 * <p>
 * This parameter describes the length, CRC and type of a file, and is
 * used together with the {@link SPE_MFNAME} parameter. It can either be
 * built from a local file or stream, or parsed from a PIN pad response.
 *
 */
@SuppressWarnings("WeakerAccess")
public final class SPE_MFINFO extends Parameter {

    /**
     * Parameter ID.
     *
     * {@value}.
     */
    public static final int ID = 0x1F;

    static final Parameter.Factory FACTORY = new Parameter.Factory() {
        @Override
        public Parameter getInstance(Parameter other) {
            return new SPE_MFINFO(other);
        }
    };

    private final long length;
    private final short crc;
    private final FileType type;

    /**
     * Copy constructor.
     *
     * @param other Instance to be copied
     * @throws ProtocolException if data length is not 10 bytes
     */
    SPE_MFINFO(Parameter other) {
        super(ID, other);

        AbecsBuffer data = getParamData();
        Buffer.State state = data.mark();

        // The field is exactly 10 bytes: length (4), CRC (2), type (1), and 3 trailing bytes that
        // are not decoded.
        if (data.availableRead() != 10) {
            throw new ProtocolException("Invalid data length: %d",
                    data.availableRead());
        }

        try {
            // Masking turns the sign-extended int into an unsigned length. For example, bytes FF
            // FF FF FF give 4294967295 rather than -1.
            length = data.readX(4).intValue() & 0xFFFFFFFFL;
            crc = data.readX(2).shortValue();
            // Unknown type codes map to RUF instead of failing.
            type = FileType.fromCode(data.readByte() & 0xFF);

        } finally {
            data.reset(state);
        }
    }

    /**
     * File constructor.
     *
     * @param file File
     * @throws IOException if file CRC cannot be computed
     */
    public SPE_MFINFO(File file) throws IOException {
        super(ID, 10);

        length = file.length();
        // The length is sent as 4 bytes, so only sizes up to 4294967295 fit. The int cast below
        // keeps exactly those 32 bits.
        if (length > 0xFFFFFFFFL) {
            throw new ProtocolException("File length is too big");
        }

        // Write the file length
        getParamData().writeX(4, (int) length);

        // Generate the CRC
        CRC16 computer = new CRC16();
        // The CRC covers the whole file, read in 128-byte chunks. The stream is closed even if
        // reading fails.
        byte[] buffer = new byte[128];
        int bytesRead;

        try (FileInputStream stream = new FileInputStream(file)) {
            while ((bytesRead = stream.read(buffer)) != -1) {
                computer.update(buffer, 0, bytesRead);
            }
            crc = computer.get();
            getParamData().writeX(2, crc);
        }

        // The type comes from the file name, not from the contents.
        type = FileType.fromFilename(file.getName());
        getParamData().write((byte) type.code);
        // Pads the field to its fixed 10 bytes: 4 + 2 + 1 + 3.
        getParamData().write(new byte[]{0, 0, 0});
    }

    /**
     * File contents constructor.
     *
     * @param contents Input stream (contents)
     * @param type File type; {@link FileType#RUF} is used if <code>null</code>
     * @throws IOException if stream cannot be read
     */
    public SPE_MFINFO(InputStream contents, FileType type) throws IOException {
        super(ID, 10);

        CRC16 computer = new CRC16();
        byte[] buffer = new byte[128];
        long contentLen = 0;

        int bytesRead;
        // The stream is read to its end but not closed, which stays with the caller.
        while ((bytesRead = contents.read(buffer)) != -1) {
            computer.update(buffer, 0, bytesRead);
            contentLen += bytesRead;
        }

        // Checked only after the whole stream is read, because the length is not known earlier.
        if (contentLen > 0xFFFFFFFFL) {
            throw new ProtocolException("File length is too big");
        }

        // Write the file length
        length = contentLen;
        getParamData().writeX(4, (int) length);

        // Generate the CRC
        crc = computer.get();
        getParamData().writeX(2, crc);

        // Determine the file type
        this.type = type == null ? FileType.RUF : type;
        getParamData().write((byte) this.type.code);
        getParamData().write(new byte[]{0, 0, 0});
    }

    /**
     * Retrieve file length.
     *
     * @return File length
     */
    public long getLength() {
        return length;
    }

    /**
     * Retrieve file CRC.
     *
     * @return File CRC
     */
    public short getCRC() {
        return crc;
    }

    /**
     * Retrieve file type.
     *
     * @return File type
     */
    public FileType getType() {
        return type;
    }

    @Override
    public String toString() {
        // Big-endian, so the hex string shows the high byte first. For example, crc 0x1A2B prints
        // "0x1a2b".
        byte[] buffer = ByteBuffer.allocate(2)
                .order(ByteOrder.BIG_ENDIAN)
                .putShort(crc)
                .array();
        String hexCrc = String.format("0x%02x%02x", buffer[0], buffer[1]);

        return String.format("length: %d, CRC: %s, type: %s",
                length, hexCrc, type);
    }

    /**
     * Possible file types.
     *
     */
    public enum FileType {
        PNG("image/png", 0x01, ".png") ,
        JPG("image/jpeg", 0x02, ".jpg",".jpeg") ,
        GIF("image/gif", 0x03, ".gif") ,
        /**
         * RUF is the fallback for every lookup. Its null extension also matches a name without a
         * dot.
         */
        RUF("application/octet-stream", 0xFF, null, "");

        private static final Map<String, FileType> EXTENSION_MAP;
        private static final Map<String, FileType> MIME_MAP;
        private static final Map<Integer, FileType> CODE_MAP;

        private final String[] extensions;
        private final String mime ;
        private final int code;


        static {
            Map<String, FileType> extensionMap = new HashMap<>();
            Map<String, FileType> mimeMap = new HashMap<>();
            Map<Integer, FileType> codeMap = new HashMap<>();

            for (FileType type : values()) {
                for (String ext : type.extensions)
                    extensionMap.put(ext, type);

                mimeMap.put(type.mime, type);
                codeMap.put(type.code, type);
            }

            EXTENSION_MAP = Collections.unmodifiableMap(extensionMap);
            MIME_MAP = Collections.unmodifiableMap(mimeMap);
            CODE_MAP = Collections.unmodifiableMap(codeMap);
        }

        public static FileType fromFilename(final String filename) {
            final String extension;
            // The extension starts at the last dot, and matching is case-sensitive. So "logo.PNG"
            // gives RUF.
            final int dotPos = filename.lastIndexOf('.');

            if (dotPos == -1) {
                extension = null;
            } else {
                extension = filename.substring(dotPos);
            }

            FileType type = EXTENSION_MAP.get(extension);
            return type == null ? RUF : type;
        }

        public static FileType fromMime(String mime) {
            FileType type = MIME_MAP.get(mime);
            return type == null ? RUF : type;
        }

        private static FileType fromCode(int code) {
            FileType type = CODE_MAP.get(code);
            return type == null ? RUF : type;
        }

        /**
         * Default constructor.
         *
         * @param mime MIME type
         * @param code The value to be put on the MFINFO message
         * @param extensions Possible extensions
         */
        FileType(String mime, int code, String... extensions) {
            this.extensions = extensions;
            this.mime = mime;
            this.code = code;
        }

        @Override
        public String toString() {
            return name();
        }
    }
}
