/*
 * Feeds synthetic NV21 frames straight into the UVCCameraHelper singleton, then checks that
 * AP80CameraHelper decodes QR codes from them and reports each result to its callback and through
 * getScanResults. Before each test the camera is opened on a texture view inside a Robolectric
 * activity, and after each test it is closed, because AP80CameraHelper.getInstance() returns a
 * shared instance.
 */
package com.jalmetro.AP80.sdkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalmetro.AP80.camerahelper.UVCCameraHelper;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, shadows = ShadowYuvImageJpeg.class)
public class AP80CameraHelperTest {
    private final AP80CameraHelper camera = AP80CameraHelper.getInstance();
    private final List<String> results = new ArrayList<>();

    @Before
    public void openCamera() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        camera.initContext(activity);
        // Each decoded text is appended to the list, so an empty list shows that nothing was
        // decoded.
        camera.setResultCallback(results::add);
        camera.openCamera(new UVCCameraTextureView(activity));
    }

    @After
    public void closeCamera() {
        camera.closeCamera();
    }

    /** A 640x480 NV21 frame: mid-grey, with the QR code (if any) drawn in the middle. */
    static byte[] frame(String qr) throws Exception {
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of the size:
        // 640*480 = 307200 bytes of Y plus 153600 bytes of VU, 460800 in all.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // A value of 128 is mid grey in luma and no colour in chroma, so the frame is a flat grey.
        Arrays.fill(nv21, (byte) 128);
        if (qr != null) {
            BitMatrix m = new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    // Only the luma plane is written: the 300x300 code starts at row 90 and column
                    // 170, which centres it ((480-300)/2 = 90, (640-300)/2 = 170), with dark
                    // modules at 16 and light ones at 235.
                    nv21[(90 + y) * 640 + 170 + x] = (byte) (m.get(x, y) ? 16 : 235);
                }
            }
        }
        return nv21;
    }

    @Test(timeout = 60000)
    public void qrCodeDecodedFromAnNv21Frame() throws Exception {
        UVCCameraHelper.getInstance().deliverFrame(frame("PEDIDO 4711"));
        assertEquals(Arrays.asList("PEDIDO 4711"), results);
        assertEquals("PEDIDO 4711", camera.getScanResults());
    }

    @Test(timeout = 60000)
    public void nothingDecodedFromAnEmptyFrame() throws Exception {
        UVCCameraHelper.getInstance().deliverFrame(frame(null));
        // A zero-length array is not a whole frame; it must be ignored without throwing and
        // without producing a result.
        UVCCameraHelper.getInstance().deliverFrame(new byte[0]);
        assertTrue(results.isEmpty());
    }
}
