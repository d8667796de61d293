/*
 * Runs as a Robolectric test with native graphics and the YUV-to-JPEG shadow; main prints each
 * failure trace and exits with 0 or 1. The printer half binds AP80PrintHelper to a local
 * PrinterService. It queues text, a barcode and a QR code, then starts the print and cuts the
 * paper. It then reads back what the service received and decodes each raster with ZXing. The
 * camera half feeds two NV21 frames through UVCCameraHelper: one holds a QR code and one is flat
 * grey.
 */
package com.jalmetro.AP80.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalmetro.AP80.camerahelper.UVCCameraHelper;
import com.jalmetro.AP80.printerlibrary.InnerPrinterManager;
import com.jalmetro.AP80.sdkhelper.AP80CameraHelper;
import com.jalmetro.AP80.sdkhelper.AP80PrintHelper;
import com.jalmetro.AP80.sdkhelper.ShadowYuvImageJpeg;
import com.prints.printerservice.PrinterService;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** Prints a receipt to the stand-in printer service, then reads a QR code from a camera frame, and a blank one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, shadows = ShadowYuvImageJpeg.class)
public class AP80Example {

    public static void main(String[] args) {
        org.junit.runner.Result run = JUnitCore.runClasses(AP80Example.class);
        for (Failure failure : run.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(run.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void receiptAndCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrinterService service = new PrinterService(app);
        // bindService to InnerPrinterManager.SERVICE now yields this service object; the main
        // looper is idled after initPrint so that the bind completes before printing.
        shadowOf(app).setComponentNameAndServiceForBindService(InnerPrinterManager.SERVICE, service);
        AP80PrintHelper printer = AP80PrintHelper.getInstance();
        printer.initPrint(app);
        shadowOf(Looper.getMainLooper()).idle();

        printer.printData("LOJA 12  CUPOM 000123\nCAFE  2 x 4,50   9,00", 24, 0, false, 0, 576, 4);
        printer.printBarCode("000123", 8, 1, 24, 80, 2);
        printer.printQRCode("https://shop.invalid/receipt/000123", 200, 1);
        printer.printStart();
        printer.cutPaper(2, 3);

        System.out.println("printer received " + service.printed().length + " bytes:");
        for (PrinterService.Raster r : service.rasters()) {
            String text;
            try {
                // RGBLuminanceSource takes pixels() as one int per dot over width x height; a
                // raster with no code throws NotFoundException and prints (no code).
                text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(r.width, r.height, r.pixels())))).getText();
            } catch (NotFoundException e) {
                text = "(no code)";
            }
            System.out.println("  raster image " + r.width + "x" + r.height + " dots: " + text);
        }
        System.out.println("  cuts " + service.cuts() + ", lines fed " + service.fedLines()
                + ", paper used " + printer.getExpendPaper() + " mm");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AP80CameraHelper camera = AP80CameraHelper.getInstance();
        camera.initContext(activity);
        camera.setResultCallback(text -> System.out.println("camera decoded: " + text));
        camera.openCamera(new UVCCameraTextureView(activity));
        // An NV21 frame at 640x480 holds 307200 luma bytes followed by half as many chroma bytes,
        // 460800 in all. Filling it with 128 gives flat mid-grey luma and neutral chroma.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        BitMatrix qr = new QRCodeWriter().encode("PEDIDO 4711", BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Only the luma plane is written. The 300x300 code covers x 170 to 469 and y 90 to
                // 389, centred because (640-300)/2 = 170 and (480-300)/2 = 90. Dark modules get 16
                // and light ones 235, the video luma limits.
                nv21[(90 + y) * 640 + 170 + x] = (byte) (qr.get(x, y) ? 16 : 235);
            }
        }
        UVCCameraHelper.getInstance().deliverFrame(nv21);
        // Refilling with 128 erases the code, so the second frame has nothing to decode;
        // getScanResults shows what the camera kept afterwards.
        Arrays.fill(nv21, (byte) 128);
        UVCCameraHelper.getInstance().deliverFrame(nv21);
        System.out.println("blank frame: no code, the camera keeps " + camera.getScanResults());
        camera.closeCamera();
    }
}
