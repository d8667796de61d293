/*
 * Carries the minimum PIN digit count as a single byte, either parsed from received data or built
 * from an int checked to lie in 0 to 32.
 */
package br.com.alvonia.gpinpad;

/**
 * [MINDIG] Número mínimo de dígitos da senha típica. Deve estar entre 0 e 32.
 */
public final class SPE_MINDIG extends Parameter
{
    public static final int ID = 13;
    static final Factory FACTORY = SPE_MINDIG::new;
    private final int minDigits;

    SPE_MINDIG(Parameter p)
    {
        super(ID, p);
        AbecsBuffer buf = getParamData();
        Buffer.State state = buf.mark();

        try
        {
            // No range check is made here, so a received value above 32 is kept as read.
            this.minDigits = buf.readX(1).intValue();
        }
        finally
        {
            buf.reset(state);
        }
    }

    public SPE_MINDIG(int minDigits)
    {
        super(ID, 1);

        // Only this constructor enforces 0 to 32, and the byte cast loses nothing inside that
        // range.
        if (minDigits < 0 || minDigits > 32)
        {
            throw new IllegalArgumentException(String.format(
                    "Invalid minDigits: %d (min: 0, max: 32)", minDigits));
        }

        getParamData().writeX(1, (byte) minDigits);
        this.minDigits = minDigits;
    }

    public int getMinDigits()
    {
        return this.minDigits;
    }

    @Override
    public String toString()
    {
        return Integer.toString(this.minDigits);
    }
}
