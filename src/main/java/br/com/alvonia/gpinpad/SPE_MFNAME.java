/*
 * Holds the name of a file for the pinpad's flash memory as an alphabetic string with field length
 * 8, and both constructors reject any name containing a byte outside the allowed character ranges.
 */
package br.com.alvonia.gpinpad;

import java.nio.charset.StandardCharsets;

/**
 * [MFNAME] Nome do arquivo disponibilizado para download para a memória flash do pinpad.
 */
public final class SPE_MFNAME extends Parameter.StringParameter
{
    public static final int ID = 30;
    static final int FIELD_LEN = 8;
    static final Factory FACTORY = SPE_MFNAME::new;

    /**
     * Encodes the name as ISO-8859-1, one byte per Latin-1 character, and reports the first byte
     * outside the ranges; uppercaseOnly removes a-z from them. For "LOGO_1", the '_' fails as 0x5f
     * at position 4.
     */
    static void checkFilename(String filename, boolean uppercaseOnly)
            throws ProtocolException
    {
        Utils.UByteRange[] ranges;
        if (uppercaseOnly)
        {
            ranges = new Utils.UByteRange[] {
                    new Utils.UByteRange('0', '9'),
                    new Utils.UByteRange('A', 'Z'),
            };
        }
        else
        {
            ranges = new Utils.UByteRange[] {
                    new Utils.UByteRange('0', '9'),
                    new Utils.UByteRange('A', 'Z'),
                    new Utils.UByteRange('a', 'z'),
            };
        }

        byte[] buffer = filename.getBytes(StandardCharsets.ISO_8859_1);
        int idx = Utils.getInvalidIndex(buffer, ranges);

        if (idx != -1)
        {
            throw new ProtocolException("Invalid character (0x%02x) at position %d",
                    buffer[idx] & 255, idx);
        }
    }

    public SPE_MFNAME(String value)
    {
        super(ID, StringType.A, FIELD_LEN, value);
        checkFilename(toString(), false);
    }

    SPE_MFNAME(Parameter p)
    {
        super(p, ID, StringType.A, FIELD_LEN, FIELD_LEN);
        checkFilename(toString(), false);
    }
}
