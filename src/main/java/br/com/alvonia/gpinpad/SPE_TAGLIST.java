/*
 * Holds a list of card tags as 0 to 128 raw bytes; the String constructor takes the bytes as hex
 * text, so "9F26" gives two bytes.
 */
package br.com.alvonia.gpinpad;

/**
 * [TAGLIST] XX ... XX – Lista de <b>tags</b> de leitura do cartão.
 */
public final class SPE_TAGLIST extends Parameter.RawDataParameter
{
    public static final int ID = 4;
    static final int MAX_SIZE = 128;
    static final Factory FACTORY = SPE_TAGLIST::new;

    public SPE_TAGLIST(String value)
    {
        this(Utils.Hex.fromHex(value));
    }

    public SPE_TAGLIST(byte[] value)
    {
        super(ID, value, 0, MAX_SIZE);
    }

    SPE_TAGLIST(Parameter p)
    {
        super(ID, p, 0, MAX_SIZE);
    }
}
