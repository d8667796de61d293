package br.com.alvonia.gpinpad;

/**
 * <p>Cashback amount.</p>
 * <p>ID: {@value #ID}</p>
 */
public final class SPE_CASHBACK extends Parameter.AmountParameter {

    /**
     * Parameter ID.
     */
    public static final int ID = 0x0014;

    static final Factory FACTORY = SPE_CASHBACK::new;

    /**
     * @param amount cashback amount.
     */
    public SPE_CASHBACK(final long amount) {
        // This class only fixes the ID; amount handling comes from AmountParameter.
        super(ID, amount);
    }

    SPE_CASHBACK(final Parameter param) {
        super(ID, param);
    }
}
