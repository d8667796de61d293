/*
 * Ranged KSN parameter based at 0x9200, built from BASE_ID with an index and bytes, or from a
 * received Parameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_KSNTDESDnn extends Parameter.KsnRangedParameter {

    public static final int BASE_ID = 0x9200;

    static final Parameter.Factory FACTORY = PP_KSNTDESDnn::new;

    PP_KSNTDESDnn(int idx, byte[] data) {
        super(PP_KSNTDESDnn.BASE_ID, idx, data);
    }

    PP_KSNTDESDnn(Parameter p) {
        super(PP_KSNTDESDnn.BASE_ID, p);
    }

}
