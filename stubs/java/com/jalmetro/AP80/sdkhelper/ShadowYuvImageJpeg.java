/*
 * Converts the rect's NV21 pixels to RGB and writes them as JPEG with ImageIO.
 */
package com.jalmetro.AP80.sdkhelper;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** Robolectric does not compress a YuvImage to JPEG (it writes nothing): this does, for NV21. */
@Implements(YuvImage.class)
public class ShadowYuvImageJpeg {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream out) throws IOException {
        byte[] d = image.getYuvData();
        int w = image.getWidth();
        BufferedImage rgb = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rect.height(); y++) {
            for (int x = 0; x < rect.width(); x++) {
                int px = rect.left + x, py = rect.top + y;
                int luma = d[py * w + px] & 0xFF;
                int vu = w * image.getHeight() + py / 2 * w + (px & ~1);
                int v = (d[vu] & 0xFF) - 128, u = (d[vu + 1] & 0xFF) - 128;
                rgb.setRGB(x, y, clamp(luma + 1.402 * v) << 16 | clamp(luma - 0.344 * u - 0.714 * v) << 8
                        | clamp(luma + 1.772 * u));
            }
        }
        // Ignores quality, unlike Android, which encodes at that level.
        return ImageIO.write(rgb, "jpg", out);
    }

    private static int clamp(double c) {
        return (int) Math.max(0, Math.min(255, c));
    }
}
