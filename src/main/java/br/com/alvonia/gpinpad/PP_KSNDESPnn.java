/*
 * Ranged KSN parameter based at 0x9000; the index constructor passes BASE_ID and idx to
 * KsnRangedParameter, and the other passes BASE_ID with a received Parameter.
 */
package br.com.alvonia.gpinpad;

public final class PP_KSNDESPnn extends Parameter.KsnRangedParameter {

    public static final int BASE_ID = 0x9000;

    /*
    KSNDESPnn parameters are deprecated.
    */

    static final Parameter.Factory FACTORY = PP_KSNDESPnn::new;

    @Deprecated
    PP_KSNDESPnn(int idx, byte[] data) {
        super(PP_KSNDESPnn.BASE_ID, idx, data);
    }

    @Deprecated
    PP_KSNDESPnn(Parameter p) {
        super(PP_KSNDESPnn.BASE_ID, p);
    }

}
