/*
 * Four-digit numeric parameter whose first two digits are read as rows and whose last two are read
 * as columns.
 */
package br.com.alvonia.gpinpad;

public final class PP_DSPTXTSZ extends Parameter.StringParameter {

    static final int FIELD_LEN = 4;
    public static final int ID = 0x8020;

    static final Factory FACTORY = PP_DSPTXTSZ::new;

    PP_DSPTXTSZ(String s) {
        super(PP_DSPTXTSZ.ID, StringType.N, FIELD_LEN, s);
        checkValueLength(s, FIELD_LEN, FIELD_LEN);
    }

    PP_DSPTXTSZ(Parameter p) {
        super(p, PP_DSPTXTSZ.ID, StringType.N, FIELD_LEN, FIELD_LEN);
    }

    public int getRows() {
        String value = this.toString();
        // Returns -1 when the value is shorter than 2 characters; for "0420", "04" gives 4 rows.
        return (value.length() < 2) ? -1 : Integer.parseInt(value.substring(0,2));
    }

    public int getColumns() {
        String value = this.toString();
        // The same value gives 20 columns from characters 2 to 4; text that is not digits makes
        // Integer.parseInt throw NumberFormatException.
        return (value.length() < 4) ? -1 : Integer.parseInt(value.substring(2,4));
    }

}
