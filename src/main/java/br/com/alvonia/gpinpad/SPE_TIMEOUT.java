/*
 * Carries an operation timeout as one byte, either parsed as read or built from an int checked to
 * lie in 0 to 255.
 */
package br.com.alvonia.gpinpad;

/**
 * [TIMEOUT] Tempo limite de espera em uma operação. Deve estar entre 0x00 e 0xFF.
 */
public final class SPE_TIMEOUT extends Parameter
{
    public static final int ID = 12;
    static final Parameter.Factory FACTORY = SPE_TIMEOUT::new;
    private final int timeout;

    SPE_TIMEOUT(Parameter p)
    {
        super(ID, p);
        AbecsBuffer buf = getParamData();
        Buffer.State state = buf.mark();

        try
        {
            this.timeout = buf.readX(1).intValue();
        }
        finally
        {
            buf.reset(state);
        }
    }

    public SPE_TIMEOUT(int timeout)
    {
        super(ID, 1);

        if (timeout < 0 || timeout > 0xff)
        {
            throw new ProtocolException("Invalid timeout: " + timeout);
        }

        // The byte cast keeps the bit pattern, so 200 is stored as 0xC8 even though that is
        // negative as a Java byte.
        getParamData().writeX(1, (byte) timeout);
        this.timeout = timeout;
    }

    public int getTimeout()
    {
        return this.timeout;
    }

    @Override
    public String toString()
    {
        return Integer.toString(this.timeout);
    }
}
