/*
 * Parameters in a numbered range starting at 0x9300, each holding a table version in a
 * 10-character A field. The index goes to RangedParameter with the base.
 */
package br.com.alvonia.gpinpad;

public final class PP_TABVERnn extends Parameter.RangedParameter {
    public static final int BASE_ID = 0x9300;
    private final String tableVersion;
    static final Parameter.Factory FACTORY = PP_TABVERnn::new;

    PP_TABVERnn(final int index, String tableVersion) {
        super(BASE_ID, index, 10);

        // A null version is stored and written as an empty string.
        if (tableVersion == null) {
            tableVersion = "";
        }

        // Checked before writing, so an 11-character version throws, while a shorter one goes to
        // writeA with width 10.
        if (tableVersion.length() > 10) {
            throw new ProtocolException("Table version length is too long (max: %d, passed: %d)", 10, tableVersion.length());
        }

        getParamData().writeA(10, tableVersion);
        this.tableVersion = tableVersion;
    }

    PP_TABVERnn(final Parameter inputParameter) {
        super(BASE_ID, inputParameter);
        // The mark and reset around the read leave the parameter data rewound for later readers.
        final Buffer.State saved = getParamData().mark();

        try {
            this.tableVersion = getParamData().readA(10);
        } finally {
            getParamData().reset(saved);
        }
    }

    public String getTableVersion() {
        return this.tableVersion;
    }

    @Override
    public String toString() {
        return String.format("index: %d, tableVersion: \"%s\"", this.getIndex(), this.tableVersion);
    }
}
