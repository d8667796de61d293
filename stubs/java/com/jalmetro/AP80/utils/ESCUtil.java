// Stand-in for the vendor printer library's ESC/POS command helper: the paper cut commands.
package com.jalmetro.AP80.utils;

public class ESCUtil {
    private static final byte GS = 0x1D;

    /** GS V 1: partial cut. */
    public static byte[] Custom_CutPaper() {
        return new byte[]{GS, 'V', 1};
    }

    /** GS V 65 0: feed to the cutter, then full cut. */
    public static byte[] FeedPaperCutAll() {
        return new byte[]{GS, 'V', 65, 0};
    }
}
