package br.com.alvonia.gpinpad;

import java.util.HashMap;
import java.util.Map;

/**
 * [MTHDDAT] Identifica o método de criptografia de dados.<br>
 * <table><tr><th>ID</th><th>método</th></tr>
 *  <tr><td>10</td><td>MK/WK com DES, ECB</td></tr>
 *  <tr><td>11</td><td>MK/WK com DES, CBC</td></tr>
 *  <tr><td>16</td><td>MK/WK com TDES, ECB</td></tr>
 *  <tr><td>17</td><td>MK/WK com TDES, CBC</td></tr>
 *  <tr><td>18</td><td>DUKPT com TDES (DAT1), ECB</td></tr>
 *  <tr><td>50</td><td>DUKPT com TDES (DAT3), ECB</td></tr>
 *  <tr><td>51</td><td>DUKPT com TDES (DAT3), CBC</td></tr>
 *  <tr><td>90</td><td>KRAND com TDES, ECB</td></tr></table>
 */
public final class SPE_MTHDDAT extends Parameter
{
    public static final int ID = 3;
    static final Factory FACTORY = SPE_MTHDDAT::new;

    /**
     * code is the value sent in the field. wkEncSize is given only for MK/WK methods, 8 for DES
     * and 16 for TDES; mode is the block cipher mode of the method.
     */
    public enum Method
    {
        MK_WK_DES_DAT_ECB(10, MethodType.MK_WK, 8, Utils.BlockCipher.Mode.ECB),
        MK_WK_DES_DAT_CBC(11, MethodType.MK_WK, 8, Utils.BlockCipher.Mode.CBC),
        MK_WK_TDES_DAT_ECB(16, MethodType.MK_WK, 16, Utils.BlockCipher.Mode.ECB),
        MK_WK_TDES_DAT_CBC(17, MethodType.MK_WK, 16, Utils.BlockCipher.Mode.CBC),
        DUKPT_TDES_DAT1_ECB(18, MethodType.DUKPT, null, Utils.BlockCipher.Mode.ECB),
        DUKPT_TDES_DAT3_ECB(50, MethodType.DUKPT, null, Utils.BlockCipher.Mode.ECB),
        DUKPT_TDES_DAT3_CBC(51, MethodType.DUKPT, null, Utils.BlockCipher.Mode.CBC),
        KRAND_TDES_DAT_ECB(90, MethodType.KRAND, null, Utils.BlockCipher.Mode.ECB);

        private static final Map<Integer, Method> MAP = new HashMap<>();
        static
        {
            for (Method method : Method.values())
            {
                Method.MAP.put(method.code, method);
            }
        }

        /**
         * Returns null for an unknown code, so callers must check.
         */
        static Method fromCode(int code)
        {
            return Method.MAP.get(code);
        }

        final int code;
        final MethodType type;
        final Integer wkEncSize;
        final Utils.BlockCipher.Mode mode;

        Method(int code, MethodType type, Integer wkEncSize, Utils.BlockCipher.Mode mode)
        {
            this.code = code;
            this.type = type;
            this.wkEncSize = wkEncSize;
            this.mode = mode;
        }

        @Override
        public String toString()
        {
            return this.name();
        }
    }

    enum MethodType
    {
        MK_WK, DUKPT, KRAND;
    }

    private final Method method;

    SPE_MTHDDAT(Parameter p)
    {
        super(ID, p);
        AbecsBuffer buf = getParamData();
        Buffer.State state = buf.mark();

        try
        {
            int code = buf.readN(2).intValue();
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

    public SPE_MTHDDAT(Method method)
    {
        super(ID, 2);

        if (method == null)
        {
            throw new IllegalArgumentException("Method cannot be null");
        }

        getParamData().writeN(2, method.code);
        this.method = method;
    }

    public Method getMethod()
    {
        return this.method;
    }

    @Override
    public String toString()
    {
        return this.method.name();
    }
}
