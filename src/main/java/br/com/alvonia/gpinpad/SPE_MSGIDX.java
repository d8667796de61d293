/*
 * Carries a flash-memory message index as a 2-byte field, either parsed from received data or
 * built from an int in 0 to 65535.
 */
package br.com.alvonia.gpinpad;

/**
 * [MSGIDX] Índice da mensagem da memória flash utilizada na tela ou no teclado.
 */
public final class SPE_MSGIDX extends Parameter
{
    public static final int ID = 11;
    static final Factory FACTORY = SPE_MSGIDX::new;
    private final int msgIndex;

    SPE_MSGIDX(Parameter p)
    {
        super(ID, p);
        AbecsBuffer buf = getParamData();
        Buffer.State state = buf.mark();

        try
        {
            // The value is kept as readX returns it, with no range check.
            this.msgIndex = buf.readX(2).intValue();
        }
        finally
        {
            buf.reset(state);
        }
    }

    public SPE_MSGIDX(int msgIndex)
    {
        super(ID, 2);

        if (msgIndex < 0 || msgIndex > 0xffff)
        {
            throw new IllegalArgumentException(String.format(
                    "Invalid message index: %d (min: 0, max: 65535)", msgIndex));
        }

        // The short cast keeps the low 16 bits, so 40000 is written as the pattern 0x9C40 even
        // though it exceeds Short.MAX_VALUE.
        getParamData().writeX(2, (short) msgIndex);
        this.msgIndex = msgIndex;
    }

    public int getMsgIndex()
    {
        return this.msgIndex;
    }

    @Override
    public String toString()
    {
        return Integer.toString(this.msgIndex);
    }
}
