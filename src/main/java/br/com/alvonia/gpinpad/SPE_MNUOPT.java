package br.com.alvonia.gpinpad;

/**
 * [MNUOPT] Texto das opções de um menu. O tamanho do campo deve estar entre 0 e 24 caracteres.
 */
public final class SPE_MNUOPT extends Parameter.StringParameter
{
    public static final int ID = 32;
    static final int MAX_LEN = 24;
    static final Factory FACTORY = SPE_MNUOPT::new;

    public SPE_MNUOPT(String value)
    {
        // Passing -1 leaves the length open here, and the 0 to 24 limit is checked on the next
        // line. A received field gets the same bounds.
        super(ID, StringType.S, -1, value);
        checkValueLength(value, 0, MAX_LEN);
    }

    SPE_MNUOPT(Parameter p)
    {
        super(p, ID, StringType.S, 0, MAX_LEN);
    }
}
