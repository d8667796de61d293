/*
 * Carries how many PAN digits stay visible on the left and on the right, as two 2-digit numeric
 * fields, four digits in all. Both counts must be 0 to 99 when built, and parsing reads them in
 * the same order.
 */
package br.com.alvonia.gpinpad;

/**
 * [PANMASK] Máscara para exibição do PAN (Primary Account Number): número de dígitos do PAN
 * exibidos em modo claro à esquerda e à direita.
 */
public final class SPE_PANMASK extends Parameter
{
    public static final int ID = 35;
    static final Factory FACTORY = SPE_PANMASK::new;
    private final int leftClearDigits;
    private final int rightClearDigits;

    SPE_PANMASK(Parameter p)
    {
        super(ID, p);
        AbecsBuffer buf = getParamData();
        Buffer.State state = buf.mark();

        try
        {
            // Left is read before right, the order the int constructor writes them, and no range
            // check is made when parsing.
            this.leftClearDigits = buf.readN(2).intValue();
            this.rightClearDigits = buf.readN(2).intValue();
        }
        finally
        {
            buf.reset(state);
        }
    }

    public SPE_PANMASK(int leftClearDigits, int rightClearDigits)
    {
        super(ID, 4);

        if (leftClearDigits < 0 || leftClearDigits > 99)
        {
            throw new ProtocolException("Invalid left clear digits: " + leftClearDigits);
        }

        if (rightClearDigits < 0 || rightClearDigits > 99)
        {
            throw new ProtocolException("Invalid right clear digits: " + rightClearDigits);
        }

        getParamData().writeN(2, leftClearDigits);
        getParamData().writeN(2, rightClearDigits);
        this.leftClearDigits = leftClearDigits;
        this.rightClearDigits = rightClearDigits;
    }

    public int getLeftClearDigits()
    {
        return this.leftClearDigits;
    }

    public int getRightClearDigits()
    {
        return this.rightClearDigits;
    }

    @Override
    public String toString()
    {
        // Each count is padded to two digits, so left 6 and right 4 print as "0604".
        return String.format("%02d%02d", this.leftClearDigits, this.rightClearDigits);
    }
}
