/*
 * Carries which of the PAN, track 1, track 2 and track 3 must be read, as four '0'/'1' characters
 * in that order, and keeps them as a bit mask built from the OPT_ constants. Parsing turns the
 * characters into mask bits. The int constructor and toString turn the mask back into the same
 * four characters, and equality compares the mask.
 */
package br.com.alvonia.gpinpad;

import java.util.Objects;

/**
 * [TRACKS] Quatro dígitos ('0' ou '1') que indicam, nesta ordem, se a leitura do PAN, do track 1,
 * do track 2 e do track 3 é requerida.
 */
public final class SPE_TRACKS extends Parameter
{
    public static final int ID = 7;
    static final Factory FACTORY = SPE_TRACKS::new;
    public static int OPT_PAN_REQUIRED = 1;
    public static int OPT_TRACK1_REQUIRED = 2;
    public static int OPT_TRACK2_REQUIRED = 4;
    public static int OPT_TRACK3_REQUIRED = 8;
    private final int flags;

    SPE_TRACKS(Parameter p)
    {
        super(ID, p);
        AbecsBuffer buf = getParamData();
        Buffer.State state = buf.mark();

        if (buf.availableRead() != 4)
        {
            throw new ProtocolException("Invalid data length: %d (expected: 4)",
                    buf.availableRead());
        }

        try
        {
            // The field is read as a number, which drops leading zeros, so %04d restores them:
            // "0101" reads as 101 and becomes "0101" again.
            String bits = String.format("%04d", buf.readN(4).intValue());
            int flags = 0;

            for (int i = 0; i < 4; i++)
            {
                char c = bits.charAt(i);
                // Any digit other than 0 or 1, as in "0201", is rejected along with its index.
                if (!Utils.equalsAny(c, new Character[] {'0', '1'}))
                {
                    throw new ProtocolException("Invalid char ('%c') at index %d", c, i);
                }

                // Position i sets the constant for the i-th item, so "1010" gives 1 | 4 = 5,
                // meaning PAN and track 2; the default branch cannot be reached while i stays
                // below 4.
                switch (i)
                {
                    case 0:
                        flags |= (c == '1' ? OPT_PAN_REQUIRED : 0);
                        break;

                    case 1:
                        flags |= (c == '1' ? OPT_TRACK1_REQUIRED : 0);
                        break;

                    case 2:
                        flags |= (c == '1' ? OPT_TRACK2_REQUIRED : 0);
                        break;

                    case 3:
                        flags |= (c == '1' ? OPT_TRACK3_REQUIRED : 0);
                        break;

                    default:
                        throw new IndexOutOfBoundsException();
                }
            }

            this.flags = flags;
        }
        finally
        {
            buf.reset(state);
        }
    }

    public SPE_TRACKS(int flags)
    {
        super(ID, 4);
        // Only the four OPT_ bits are written. Any other set bits are dropped from the data but
        // kept in flags, so equals treats 16 and 0 as different even though both write "0000".
        String bits = ((OPT_PAN_REQUIRED & flags) != 0 ? "1" : "0") +
                ((OPT_TRACK1_REQUIRED & flags) != 0 ? "1" : "0") +
                ((OPT_TRACK2_REQUIRED & flags) != 0 ? "1" : "0") +
                ((OPT_TRACK3_REQUIRED & flags) != 0 ? "1" : "0");
        getParamData().writeA(4, bits);
        this.flags = flags;
    }

    public int getFlags()
    {
        return this.flags;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        SPE_TRACKS that = (SPE_TRACKS) o;
        return this.flags == that.flags;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(this.flags);
    }

    @Override
    public String toString()
    {
        return ((this.flags & OPT_PAN_REQUIRED) != 0 ? "1" : "0") +
                ((this.flags & OPT_TRACK1_REQUIRED) != 0 ? "1" : "0") +
                ((this.flags & OPT_TRACK2_REQUIRED) != 0 ? "1" : "0") +
                ((this.flags & OPT_TRACK3_REQUIRED) != 0 ? "1" : "0");
    }
}
