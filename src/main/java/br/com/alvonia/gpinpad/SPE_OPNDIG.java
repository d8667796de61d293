/*
 * Carries the minimum number of keyboard entry digits as a single decimal digit that must be even.
 * The received-data constructor checks the size and evenness, and the int constructor checks the
 * range and evenness.
 */
package br.com.alvonia.gpinpad;

/**
 * [OPNDIG] Número mínimo de dígitos permitido em uma operação de entrada de dados por meio do
 * teclado. Deve ser um número par entre 0 e 8.
 */
public final class SPE_OPNDIG extends Parameter
{
    public static final int ID = 8;
    static final Factory FACTORY = SPE_OPNDIG::new;
    private final int digits;

    SPE_OPNDIG(Parameter p)
    {
        super(ID, p);
        AbecsBuffer buf = getParamData();
        Buffer.State state = buf.mark();

        // Exactly one byte is accepted, and the check precedes the try, so nothing is read on
        // failure.
        if (buf.availableRead() != 1)
        {
            throw new ProtocolException("Invalid data length: %d (expected: 1)",
                    buf.availableRead());
        }

        try
        {
            this.digits = buf.readN(1).intValue();
            // Only evenness is checked when parsing, not the 0 to 8 range.
            if (this.digits % 2 != 0)
            {
                throw new ProtocolException("Invalid number of digits: %d (value must be even)",
                        this.digits);
            }
        }
        finally
        {
            buf.reset(state);
        }
    }

    public SPE_OPNDIG(int digits)
    {
        super(ID, 1);

        // For example, 6 passes, 7 fails the evenness check and 10 fails this range check.
        if (digits < 0 || digits > 8)
        {
            throw new IllegalArgumentException(String.format(
                    "Invalid number of digits: %d (min: 0, max: 8)", digits));
        }

        if (digits % 2 != 0)
        {
            throw new IllegalArgumentException(String.format(
                    "Invalid number of digits: %d (value must be even)", digits));
        }

        getParamData().writeN(1, digits);
        this.digits = digits;
    }

    public int getDigits()
    {
        return this.digits;
    }

    @Override
    public String toString()
    {
        return Integer.toString(this.digits);
    }
}
