// Stand-in for the camera stack's decode handler: the luminance source over a preview frame.
package com.jalmetro.AP80.camerahelper;

import com.google.zxing.PlanarYUVLuminanceSource;

public class DecodeHandler {

    /** The Y plane of a width x height NV21 frame, or null when the frame is shorter than that. */
    public static PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (data == null || data.length < width * height) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
