/*
 * Describes a file held for the pinpad's flash memory as a 10-byte parameter: a 4-byte length, a
 * 2-byte CRC16 of the contents, a 1-byte type code and three zero bytes. Outgoing values are built
 * from a File or from an InputStream, and each reads the whole content to compute the CRC. The
 * package-private constructor parses received data back into the same three fields. FileType maps
 * file extensions, MIME types and type codes to the known kinds, with RUF as the fallback for
 * anything unmatched.
 */
package br.com.alvonia.gpinpad;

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
 * [MFINFO] Informações sobre o arquivo disponibilizado na memória flash do pinpad.
 */
public final class SPE_MFINFO extends Parameter
{
    public static final int ID = 31;
    static final Factory FACTORY = SPE_MFINFO::new;
    private final long length;
    private final short crc;
    private final FileType type;

    SPE_MFINFO(Parameter p)
    {
        super(ID, p);
        AbecsBuffer buf = getParamData();
        Buffer.State state = buf.mark();

        // Only exactly 10 bytes are accepted, the size the other two constructors write, and the
        // check comes before any read.
        if (buf.availableRead() != 10)
        {
            throw new ProtocolException("Invalid data length: %d", buf.availableRead());
        }

        try
        {
            // The 32-bit field is read as a signed int and masked into a long so it stays
            // unsigned, so a read of -1 gives 4294967295.
            this.length = buf.readX(4).intValue() & 0xffffffffL;
            this.crc = buf.readX(2).shortValue();
            // An unknown type byte does not fail the parse, because fromCode falls back to RUF.
            this.type = FileType.fromCode(buf.readByte() & 0xff);
        }
        finally
        {
            // This runs even when a read throws, so the buffer state saved by mark() is restored
            // on every exit.
            buf.reset(state);
        }
    }

    /**
     * Reads the whole file once to compute its CRC; the length comes from File.length() before the
     * read, not from the count of bytes read.
     */
    public SPE_MFINFO(File file) throws IOException
    {
        super(ID, 10);
        this.length = file.length();

        // The length must fit the 4-byte field, so it can be at most 4294967295 bytes.
        if (this.length > 0xffffffffL)
        {
            throw new ProtocolException("File length is too big");
        }

        // The cast keeps the low 32 bits, so 3000000000 is written as the int -1294967296, and the
        // parsing constructor's mask turns it back into 3000000000.
        getParamData().writeX(4, (int) this.length);
        CRC16 crc = new CRC16();
        byte[] buffer = new byte[128];

        try (FileInputStream is = new FileInputStream(file))
        {
            int len;
            while ((len = is.read(buffer)) != -1)
            {
                // Only the len bytes filled by this read are fed to the CRC, so a short last read
                // adds no stale bytes left over from the earlier chunk.
                crc.update(buffer, 0, len);
            }

            this.crc = crc.get();
            getParamData().writeX(2, this.crc);
        }

        // The type comes from the file name's extension, not from its content.
        this.type = FileType.fromFilename(file.getName());
        getParamData().write((byte) this.type.code);
        // Three zero bytes complete the 4 + 2 + 1 + 3 layout.
        getParamData().write(new byte[] {
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
        });
    }

    /**
     * Reads the stream to its end and counts the bytes as it goes, because a stream has no known
     * length; the stream is not closed here, so the caller keeps it and must close it.
     */
    public SPE_MFINFO(InputStream is, FileType type) throws IOException
    {
        super(ID, 10);
        CRC16 crc = new CRC16();
        byte[] buffer = new byte[128];
        int len;
        long length = 0;

        while ((len = is.read(buffer)) != -1)
        {
            crc.update(buffer, 0, len);
            length += len;
        }

        if (length > 0xffffffffL)
        {
            throw new ProtocolException("File length is too big");
        }

        this.length = length;
        getParamData().writeX(4, (int) this.length);
        this.crc = crc.get();
        getParamData().writeX(2, this.crc);

        // A null type is stored as RUF, so getType() does not return null for objects built here.
        if (type == null)
        {
            type = FileType.RUF;
        }

        this.type = type;
        getParamData().write((byte) this.type.code);
        getParamData().write(new byte[] {
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
        });
    }

    public long getLength()
    {
        return this.length;
    }

    public short getCRC()
    {
        return this.crc;
    }

    public FileType getType()
    {
        return this.type;
    }

    @Override
    public String toString()
    {
        // The CRC is split into its high and low bytes so it prints as four hex digits; %x on a
        // negative byte prints its unsigned value, so 0xABCD shows as 0xabcd.
        byte[] bytes = ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN)
                .putShort(this.crc).array();
        String crcStr = String.format("0x%02x%02x", bytes[0], bytes[1]);
        return String.format("length: %d, CRC: %s, type: %s",
                this.length, crcStr, this.type);
    }

    /**
     * Each constant holds its extensions with the leading dot, its MIME type and its one-byte
     * code, and the static block indexes all three for reverse lookup.
     */
    public enum FileType
    {
        /** PNG */
        PNG(new String[] {".png"}, "image/png", 0x01),
        /** JPG/JPEG */
        JPG(new String[] {".jpg", ".jpeg"}, "image/jpeg", 0x02),
        /** GIF */
        GIF(new String[] {".gif"}, "image/gif", 0x03),
        /**
         * RUF lists null as an extension, so a name with no dot, which yields a null extension,
         * maps to it directly; other unmatched names reach it through the fallback.
         */
        RUF(new String[] {null, ""}, "application/octet-stream", 0xff);

        private static final Map<String, FileType> EXTENSION_MAP;
        private static final Map<String, FileType> MIME_MAP;
        private static final Map<Integer, FileType> CODE_MAP;
        /**
         * Enum constants are created before this block runs, so values() is complete here, and
         * each map is wrapped as unmodifiable after it is filled.
         */
        static
        {
            Map<String, FileType> extensionMap = new HashMap<>();
            Map<String, FileType> mimeMap = new HashMap<>();
            Map<Integer, FileType> codeMap = new HashMap<>();

            for (FileType type : FileType.values())
            {
                for (String ext : type.extensions)
                {
                    extensionMap.put(ext, type);
                }

                mimeMap.put(type.mime, type);
                codeMap.put(type.code, type);
            }

            EXTENSION_MAP = Collections.unmodifiableMap(extensionMap);
            MIME_MAP = Collections.unmodifiableMap(mimeMap);
            CODE_MAP = Collections.unmodifiableMap(codeMap);
        }

        public static FileType fromFilename(String filename)
        {
            // The extension starts at the last dot and matching is case-sensitive, so "A.PNG"
            // gives RUF.
            int idx = filename.lastIndexOf('.');
            // The extension keeps its dot, so "photo.jpeg" gives ".jpeg" and JPG, and "a.tar.png"
            // gives ".png".
            String ext = (idx == -1 ? null : filename.substring(idx));
            FileType type = EXTENSION_MAP.get(ext);
            return (type == null ? FileType.RUF : type);
        }

        public static FileType fromMime(String mime)
        {
            // The match is exact, so an unknown or differently cased MIME type gives RUF.
            FileType type = MIME_MAP.get(mime);
            return (type == null ? FileType.RUF : type);
        }

        /**
         * This is private, yet the enclosing class calls it when parsing; any code not in the
         * table, such as 0x04, gives RUF.
         */
        private static FileType fromCode(int code)
        {
            FileType type = CODE_MAP.get(code);
            return (type == null ? FileType.RUF : type);
        }

        private final String[] extensions;
        private final String mime;
        private final int code;

        FileType(String[] extensions, String mime, int code)
        {
            this.extensions = extensions;
            this.mime = mime;
            this.code = code;
        }

        @Override
        public String toString()
        {
            return this.name();
        }
    }
}
