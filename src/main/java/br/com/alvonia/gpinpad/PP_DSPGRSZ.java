/*
 * Eight-digit numeric parameter whose first four digits are read as rows and whose last four are
 * read as columns.
 */
package br.com.alvonia.gpinpad;

public final class PP_DSPGRSZ extends Parameter.StringParameter {

    static final int FIELD_LEN = 8;
    public static final int ID = 0x8021;

    static final Factory FACTORY = PP_DSPGRSZ::new;

    PP_DSPGRSZ(String s) {
        super(PP_DSPGRSZ.ID, StringType.N, FIELD_LEN, s);
        checkValueLength(s, FIELD_LEN, FIELD_LEN);
    }

    PP_DSPGRSZ(Parameter p) {
        super(p, PP_DSPGRSZ.ID, StringType.N, FIELD_LEN, FIELD_LEN);
    }

    public int getRows() {
        String value = this.toString();
        // Returns -1 when the value is shorter than 4 characters; for "01280064", "0128" gives 128
        // rows.
        return (value.length() < 4) ? -1 : Integer.parseInt(value.substring(0,4));
    }

    public int getColumns() {
        String value = this.toString();
        // The same value gives 64 columns from characters 4 to 8; text that is not digits makes
        // Integer.parseInt throw NumberFormatException.
        return (value.length() < 8) ? -1 : Integer.parseInt(value.substring(4,8));
    }

}
