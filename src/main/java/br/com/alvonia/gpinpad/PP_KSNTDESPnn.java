/*
 * Ranged KSN parameter based at 0x9100, built from BASE_ID with an index and bytes, or from a
 * received Parameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_KSNTDESPnn extends Parameter.KsnRangedParameter {

    public static final int BASE_ID = 0x9100;

    static final Parameter.Factory FACTORY = PP_KSNTDESPnn::new;

    PP_KSNTDESPnn(int idx, byte[] data) {
        super(PP_KSNTDESPnn.BASE_ID, idx, data);
    }

    PP_KSNTDESPnn(Parameter p) {
        super(PP_KSNTDESPnn.BASE_ID, p);
    }

}
