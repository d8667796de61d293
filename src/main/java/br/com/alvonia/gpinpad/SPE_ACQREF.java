/*
 * Holds one acquirer identifier as a two-digit numeric parameter; the public constructor accepts
 * only values 1 to 99. FACTORY can also decode it from a generic Parameter, reading the two digits
 * back. Equality and hashing use only the acquirer ID.
 */
package br.com.alvonia.gpinpad;

import java.util.Objects;

/**
 * A composite data storage parameter to store information on the acquirer.
 */
public final class SPE_ACQREF extends Parameter
{
    public static final int ID = 0x10;

    /**
     * SPE_AIDLIST.Record uses these same bounds to validate its acquirer field.
     */
    static final int MIN_ACQUIRER_ID = 1;
    static final int MAX_ACQUIRER_ID = 99;

    static final Parameter.Factory FACTORY = new Factory()
    {
        @Override
        public Parameter getInstance(Parameter parameter)
        {
            return new SPE_ACQREF(parameter);
        }
    };

    final int acquirerId;

    /**
     * Instantiates and configures a new {@link SPE_ACQREF} parameter for the specified acquirer ID.
     *
     * @param acquirerId - The acquirer ID.
     *
     * @throws IndexOutOfBoundsException If {@code acquirerId} does not lie in the range [1, 99].
     */
    public SPE_ACQREF(int acquirerId)
    {
        // Reserves two bytes for the digits. The range check comes next, so 0 or 100 throws before
        // anything is written.
        super(ID, 2);

        if ((acquirerId < MIN_ACQUIRER_ID) || (acquirerId > MAX_ACQUIRER_ID))
        {
            throw new IndexOutOfBoundsException(String.format("Invalid acquirer ID: %d (min: %d, max: %d)", acquirerId, MIN_ACQUIRER_ID, MAX_ACQUIRER_ID));
        }

        this.getParamData().writeN(2, acquirerId);
        this.acquirerId = acquirerId;
    }

    /**
     * Decoding path: the data must be exactly two bytes, or a ProtocolException is thrown. Unlike
     * the public constructor, this path does not check the value's range.
     */
    SPE_ACQREF(Parameter parameter)
    {
        super(ID, parameter);

        final AbecsBuffer readBuffer = this.getParamData();
        final AbecsBuffer.State cleanupState = readBuffer.mark();

        if (readBuffer.availableRead() != 2)
        {
            throw new ProtocolException("Invalid data length: %d (expected: 2)", readBuffer.availableRead());
        }

        try
        {
            this.acquirerId = readBuffer.readN(2).intValue();
        }
        finally
        {
            // Restores the read position so the shared parameter data can be read again.
            readBuffer.reset(cleanupState);
        }
    }


    /**
     * @return The acquirer ID.
     */
    public int getAcquirerId()
    {
        return this.acquirerId;
    }

    @Override
    public String toString()
    {
        return Integer.toString(this.acquirerId);
    }

    @Override
    public boolean equals(Object object)
    {
        if (this == object)
        {
            return true;
        }

        if ((object == null) || (getClass() != object.getClass()))
        {
            return false;
        }

        final SPE_ACQREF that = (SPE_ACQREF) object;
        return this.acquirerId == that.acquirerId;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(this.acquirerId);
    }
}
