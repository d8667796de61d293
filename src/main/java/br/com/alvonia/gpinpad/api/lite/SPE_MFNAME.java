package br.com.alvonia.gpinpad.api.lite;

import java.nio.charset.StandardCharsets;

/**
 * Parameter class for PIN pad file names.
 *
 * This is the 'Logical Filename' parameter, which names a file stored
 * on the PIN pad.
 *
 * <p>
 * The parameter is a string contained in an 8-byte field, characters
 * in the range '0-9', 'A-Z' and 'a-z'.
 */
public final class SPE_MFNAME extends Parameter.StringParameter {

    /**
     * Parameter ID.
     *
     * {@value}.
     */
    public static final int ID = 0x1E;

    /**
     * Size of the parameter field.
     *
     * {@value}.
     */
    static final int FIELD_LEN = 8;

    static final Parameter.Factory FACTORY = new Parameter.Factory() {
        @Override
        public Parameter getInstance(Parameter other) {
            return new SPE_MFNAME(other);
        }
    };

    /**
     * upperCaseOnly narrows the allowed set to digits and capitals. Both constructors in this
     * class also allow lower case.
     */
    static void checkFilename(String filename, boolean upperCaseOnly)
            throws ProtocolException {

        Utils.UByteRange[] ranges;

        if (upperCaseOnly) {
            ranges = new Utils.UByteRange[] {
                    new Utils.UByteRange('0', '9'),
                    new Utils.UByteRange('A', 'Z')
            };
        } else {
            ranges = new Utils.UByteRange[] {
                    new Utils.UByteRange('0', '9'),
                    new Utils.UByteRange('A', 'Z'),
                    new Utils.UByteRange('a', 'z')
            };
        }

        // ISO-8859-1 gives one byte per character, so the reported position equals the string
        // index. Characters outside that set become '?' and are rejected.
        byte[] text = filename.getBytes(StandardCharsets.ISO_8859_1);
        int position = Utils.getInvalidIndex(text, ranges);

        if (position != -1) {
            throw new ProtocolException("Invalid character (0x%02x) at position %d",
                    text[position] & 0xff, position);
        }
    }

    /**
     * Constructor for setter commands.
     *
     * This constructor accepts a string value, which will be used as
     * the logical filename.
     *
     * @param filename The string used as filename
     * @throws ProtocolException if filename contains characters
     * other than 0-9, A-Z or a-z characters
     */
    public SPE_MFNAME(String filename) {
        super(ID, StringParameter.StringType.A, FIELD_LEN, filename);
        // Checked after the parent has stored the value, against the stored string rather than the
        // raw argument.
        checkFilename(toString(), false);
    }

    /**
     * Copy constructor.
     *
     * @param other Instance to be copied
     * @throws ProtocolException if string has invalid characters
     */
    SPE_MFNAME(Parameter other) {
        super(other, ID, StringParameter.StringType.A, FIELD_LEN, FIELD_LEN);
        checkFilename(toString(), false);
    }
}
