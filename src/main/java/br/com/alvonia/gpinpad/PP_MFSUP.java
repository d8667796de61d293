/*
 * Type A mask of up to MAX_LEN characters in which each of the first three positions flags one
 * image format.
 */
package br.com.alvonia.gpinpad;

public final class PP_MFSUP extends Parameter.StringParameter {

    public static final int ID = 0x8022;

    static final int MAX_LEN = 20;

    static final Parameter.Factory FACTORY = PP_MFSUP::new;

    PP_MFSUP(String mask) {
        super(PP_MFSUP.ID, StringType.A, -1, mask);
        this.checkValueLength(mask, 0, MAX_LEN);
    }

    PP_MFSUP(Parameter p) {
        super(p, PP_MFSUP.ID, StringType.A, 0, MAX_LEN);
    }

    public boolean supportsPNG() {
        String s = this.toString();
        // Any character other than '0' counts as support, and a missing position counts as none;
        // mask "101" gives PNG and GIF but not JPG, and "1" gives PNG only.
        return s.length() > 0 && s.charAt(0) != '0';
    }

    public boolean supportsJPG() {
        String s = this.toString();
        return s.length() > 1 && s.charAt(1) != '0';
    }

    public boolean supportsGIF() {
        String s = this.toString();
        return s.length() > 2 && s.charAt(2) != '0';
    }

}
