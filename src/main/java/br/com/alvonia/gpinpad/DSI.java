package br.com.alvonia.gpinpad;

/**
 * Display Special Image.
 *
 * This command allows an application to display a manufacturer specific
 * image(icon).
 *
 */
public final class DSI extends Command {

    private static final String ID = "DSI";

    private final SPE_MFNAME mfname;
    private final AbecsBuffer clrdata;

    /**
     * Initializes a new instance of the <code>DSI</code> class with specified
     * mfname name.
     *
     * @param name name of the image file, cannot be null or empty
     */
    public DSI(String name) {
        super(ID, false);

        // Checked before building, so no DSI exists with a null or empty name.
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Null/Empty mfname");
        }

        this.mfname = new SPE_MFNAME(name);
        // The buffer is built once here, so the command content never changes after construction.
        this.clrdata = new Command.AbecsBuilder(ID)
                .addParameter(mfname)
                .build();
    }

    public String getMfname() {
        return mfname.toString();
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        return clrdata;
    }

    @Override
    public String toString() {
        return String.format("%s { SPE_MFNAME: \"%s\" }",
                super.toString(),
                mfname
        );
    }

}
