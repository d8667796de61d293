package br.com.alvonia.gpinpad;

/**
 * A composite data storage parameter to store the amount.
 */
public final class SPE_AMOUNT extends Parameter.AmountParameter
{
    /**
     * Encoding and validation of the amount are handled by AmountParameter. For example, 1050
     * means 10.50 in currency units.
     */
    public static final int ID = 0x13;

    static final Parameter.Factory FACTORY = new Factory()
    {
        @Override
        public Parameter getInstance(Parameter parameter)
        {
            return new SPE_AMOUNT(parameter);
        }
    };

    /**
     * Instantiates and configures a new {@link SPE_AMOUNT} parameter for the specified amount.
     *
     * @param amountInCents - The amount.
     */
    public SPE_AMOUNT(long amountInCents)
    {
        super(ID, amountInCents);
    }

    SPE_AMOUNT(Parameter parameter)
    {
        super(ID, parameter);
    }
}
