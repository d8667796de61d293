package br.com.alvonia.gpinpad;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Destroy a Manufacturer File.
 *
 * This command allows the application to delete one or more manufacturer
 * specific files.
 *
 * <code>DMF</code> command supports multiple file destruction: one or more
 * files can be removed in one command. Destroyed files will be removed in order
 * they were added by <code>addFile</code> method.
 *
 */
public final class DMF extends Command {

    private static final String ID = "DMF";

    private AbecsBuffer clrData;
    private final Command.AbecsBuilder builder;

    private final Set<String> mfnameSet;

    /**
     * Initializes a new instance of the <code>DMF</code> class with specified
     * mfname.
     *
     * @param mfname name of the file to destroy, cannot be null or empty
     */
    public DMF(String mfname) {
        super("DMF", false);

        if (mfname == null || mfname.isEmpty()) {
            throw new IllegalArgumentException("Null/Empty mfname");
        }

        this.builder = new Command.AbecsBuilder(ID);
        // Insertion order matches the order in which parameters were added to the builder, so
        // toString lists files in the same order as they are sent.
        this.mfnameSet = new LinkedHashSet<>();

        builder.addParameter(new SPE_MFNAME(mfname));
        this.mfnameSet.add(mfname);
    }

    /**
     * Add a new file to destroy.
     *
     * @param mfname name of the file to destroy, cannot be null or empty
     * @return current instance for chaining calls
     * @throws IllegalStateException if command was already built
     * @throws IllegalArgumentException if mfname is null, empty or was already
     * added
     */
    public DMF addFile(String mfname) throws IllegalStateException, IllegalArgumentException {
        // Once getCLRDATA has built and cached the buffer, more files could not be included, so
        // adding is refused.
        if (clrData != null) {
            throw new IllegalStateException("Command already built");
        }

        if (mfname == null || mfname.isEmpty()) {
            throw new IllegalArgumentException("Null/Empty mfname");
        }
        // A repeated name is refused, keeping the set and the builder parameters one-to-one.
        if (this.mfnameSet.contains(mfname)) {
            throw new IllegalArgumentException("File already added: " + mfname);
        }

        builder.addParameter(new SPE_MFNAME(mfname));
        this.mfnameSet.add(mfname);

        return this;
    }

    @Override
    protected AbecsBuffer getCLRDATA() {
        if (clrData == null) {
            // Built once, on first use. From then on the command is frozen (see addFile).
            clrData = builder.build();
        }
        return clrData;
    }

    @Override
    public String toString() {
        // This local builder hides the field of the same name and is only used for text.
        StringBuilder builder = new StringBuilder(super.toString())
                .append(" { ");

        int i = 0;
        for (String mfname : mfnameSet) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append("SPE_MFNAME: \"")
                    .append(mfname)
                    .append("\"");
            i++;
        }

        return builder.append(" }").toString();
    }

}
