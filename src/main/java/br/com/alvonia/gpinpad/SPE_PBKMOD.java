/*
 * Carries an RSA public modulus as a fixed 256-byte unsigned big-endian field of 2048 bits. It is
 * parsed only from exactly 256 bytes, and it is built from a BigInteger or from an RSAPublicKey's
 * modulus, left-padded with zero bytes.
 */
package br.com.alvonia.gpinpad;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

/**
 * [PBKMOD] Módulo (N) da chave pública RSA a ser enviada ao pinpad, em 2048 bits, completado com
 * zeros no início se o módulo ocupar um tamanho menor.
 */
public final class SPE_PBKMOD extends Parameter
{
    public static final int ID = 36;
    static final Factory FACTORY = SPE_PBKMOD::new;
    private final BigInteger modulus;

    SPE_PBKMOD(Parameter p)
    {
        super(ID, p);
        AbecsBuffer buf = this.getParamData();
        Buffer.State state = buf.mark();

        // Any other size, shorter or longer, is rejected before reading.
        if (buf.availableRead() != 256)
        {
            throw new ProtocolException("Invalid parameter data size: %d (expected: 256)",
                    buf.availableRead());
        }

        try
        {
            byte[] data = buf.readBytes();
            // o módulo é transmitido sem sinal
            this.modulus = new BigInteger(1, data);
        }
        finally
        {
            buf.reset(state);
        }
    }

    public SPE_PBKMOD(BigInteger modulus)
    {
        super(ID, 256);

        if (modulus == null)
        {
            throw new IllegalArgumentException("Modulus cannot be null");
        }

        byte[] modulusData = Utils.toUnsignedByteArray(modulus, 2048);

        // A shorter modulus is preceded by zero bytes: a 1024-bit modulus gives 128 bytes, so 128
        // zeros are written first, and those leading zeros do not change the value when parsed.
        if (modulusData.length < 256)
        {
            getParamData().writeB(new byte[256 - modulusData.length]);
        }

        this.getParamData().writeB(modulusData);
        this.modulus = modulus;
    }

    public SPE_PBKMOD(RSAPublicKey publicKey)
    {
        this(publicKey.getModulus());
    }

    public BigInteger getModulus()
    {
        return this.modulus;
    }

    @Override
    public String toString()
    {
        byte[] raw = Utils.toUnsignedByteArray(this.modulus, 2048);
        return Utils.Hex.toHex(raw);
    }
}
