/*
 * Carries the PIN encryption method as a one-digit code and maps it to one of four Method
 * constants in each direction. Parsing fails on a code with no constant. Equality and hashing
 * depend only on the method, which is the only state. Each Method also reports whether it is
 * master/working-key or DUKPT based, and supplies the DES or triple-DES key object used with a
 * given key.
 */
package br.com.alvonia.gpinpad;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * [MTHDPIN] Identifica o método de criptografia da senha típica.<br>
 * <table><tr><th>ID</th><th>método</th></tr>
 *  <tr><td>00</td><td>MK/SK com DES</td></tr>
 *  <tr><td>01</td><td>MK/SK com TDES</td></tr>
 *  <tr><td>02</td><td>DUKPT com DES</td></tr>
 *  <tr><td>03</td><td>DUKPT com TDES</td></tr></table>
 */
public final class SPE_MTHDPIN extends Parameter
{
    public static final int ID = 2;
    static final Factory FACTORY = SPE_MTHDPIN::new;

    public enum Method
    {
        /**
         * Codes 0 to 3 match the table above; wkEncSize is 8 or 16 for the master/working-key
         * methods and null for the DUKPT ones.
         */
        @Deprecated MK_WK_DES_PIN(0, MethodType.MK_WK, 8),
        MK_WK_TDES_PIN(1, MethodType.MK_WK, 16),
        @Deprecated DUKPT_DES_PIN(2, MethodType.DUKPT, null),
        DUKPT_TDES_PIN(3, MethodType.DUKPT, null);

        private static final Map<Integer, Method> MAP = new HashMap<>();
        static
        {
            for (Method method : Method.values())
            {
                Method.MAP.put(method.code, method);
            }
        }

        /**
         * Returns null for a code with no constant, so callers must check the result, as the
         * parsing constructor does.
         */
        static Method fromCode(int code)
        {
            return Method.MAP.get(code);
        }

        final int code;
        final MethodType type;
        final Integer wkEncSize;

        Method(int code, MethodType type, Integer wkEncSize)
        {
            this.code = code;
            this.type = type;
            this.wkEncSize = wkEncSize;
        }

        /**
         * Single-DES methods (codes 0 and 2) get a DES key and triple-DES methods (codes 1 and 3)
         * get a DESede key; the default branch is reached only by a constant that has no case
         * here.
         */
        Utils.BlockCipher getCipher(byte[] key)
        {
            switch (this)
            {
                case MK_WK_DES_PIN:
                case DUKPT_DES_PIN:
                    return new Utils.DES.Key(key);

                case MK_WK_TDES_PIN:
                case DUKPT_TDES_PIN:
                    return new Utils.DESede.Key(key);

                default:
                    throw new UnsupportedOperationException(
                            "Unsupported method: " + this.name());
            }
        }

        @Override
        public String toString()
        {
            return this.name();
        }
    }

    enum MethodType
    {
        MK_WK, DUKPT;
    }

    private final Method method;

    SPE_MTHDPIN(Parameter p)
    {
        super(ID, p);
        AbecsBuffer buf = getParamData();
        Buffer.State state = buf.mark();

        try
        {
            // Unlike SPE_MFINFO's type byte, an unknown code here fails the parse instead of
            // falling back.
            int code = buf.readN(1).intValue();
            this.method = Method.fromCode(code);
            if (this.method == null)
            {
                throw new ProtocolException("Invalid method code: %d", code);
            }
        }
        finally
        {
            buf.reset(state);
        }
    }

    public SPE_MTHDPIN(Method method)
    {
        super(ID, 1);

        if (method == null)
        {
            throw new IllegalArgumentException("Method cannot be null");
        }

        getParamData().writeN(1, method.code);
        this.method = method;
    }

    public Method getMethod()
    {
        return this.method;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || this.getClass() != o.getClass())
        {
            return false;
        }

        SPE_MTHDPIN that = (SPE_MTHDPIN) o;
        // Enum constants are singletons, so == is enough to compare them.
        return this.method == that.method;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(this.method);
    }

    @Override
    public String toString()
    {
        return this.method.name();
    }
}
