package br.com.alvonia.gpinpad;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

/**
 * [PBKEXP] Expoente (E) da chave pública RSA a ser enviada ao pinpad, com até 3 bytes.
 */
public final class SPE_PBKEXP extends Parameter
{
    public static final int ID = 37;
    static final Factory FACTORY = SPE_PBKEXP::new;
    private final BigInteger exponent;

    SPE_PBKEXP(Parameter p)
    {
        super(ID, p);
        AbecsBuffer buf = getParamData();
        Buffer.State state = buf.mark();

        // At most three bytes are allowed. An empty field gives a null exponent, and toString then
        // returns null.
        if (buf.availableRead() > 3)
        {
            throw new ProtocolException("Parameter data is too big (size: %d, max: 3)",
                    buf.availableRead());
        }

        try
        {
            if (buf.availableRead() == 0)
            {
                this.exponent = null;
            }
            else
            {
                byte[] data = buf.readBytes();
                // The bytes are read as an unsigned value, matching the write side.
                // 65537 is 01 00 01 both ways.
                this.exponent = new BigInteger(1, data);
            }
        }
        finally
        {
            buf.reset(state);
        }
    }

    public SPE_PBKEXP(BigInteger exponent)
    {
        super(ID, 3);

        if (exponent == null)
        {
            throw new IllegalArgumentException("Exponent cannot be null");
        }

        // toByteArray adds a leading zero byte when the top bit is set; it is dropped so the field
        // holds the unsigned value, and 128 is written as 80.
        byte[] data = exponent.toByteArray();
        if (data.length > 1 && data[0] == 0)
        {
            data = Arrays.copyOfRange(data, 1, data.length);
        }
        getParamData().writeB(data);
        this.exponent = exponent;
    }

    public SPE_PBKEXP(RSAPublicKey publicKey)
    {
        this(publicKey.getPublicExponent());
    }

    public BigInteger getExponent()
    {
        return this.exponent;
    }

    @Override
    public String toString()
    {
        return (this.exponent == null ? null : Utils.Hex.toHex(this.exponent.toByteArray()));
    }
}
