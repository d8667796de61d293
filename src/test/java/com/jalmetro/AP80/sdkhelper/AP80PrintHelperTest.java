/*
 * Prints through AP80PrintHelper into a PrinterService instance bound in place of the printer
 * service, then reads back what that service rendered. Text, barcode, QR and bitmap jobs are only
 * turned into rasters by printStart, so each of those tests calls it before reading
 * service.rasters(). ZXing decodes the printed barcode and QR images to prove their content.
 * Feeding, cutting, state queries and the dropping of a job while the cover is open are checked
 * against what the service records. The last test covers PrinterAttributes on its own: loading
 * from a map, a Parcel round trip and merge.
 */
package com.jalmetro.AP80.sdkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jalmetro.AP80.printerlibrary.InnerPrinterManager;
import com.jalmetro.AP80.printerlibrary.format.PrinterAttributes;
import com.prints.printerservice.PrinterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class AP80PrintHelperTest {
    private final AP80PrintHelper printer = AP80PrintHelper.getInstance();
    private PrinterService service;

    @Before
    public void bindService() {
        Application app = RuntimeEnvironment.getApplication();
        service = new PrinterService(app);
        // Binding InnerPrinterManager.SERVICE to this instance makes initPrint connect to it.
        shadowOf(app).setComponentNameAndServiceForBindService(InnerPrinterManager.SERVICE, service);
        printer.initPrint(app);
        // Runs the queued main-looper tasks, which delivers the service connection; without this
        // the helper is not yet bound when a test prints.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** minX, maxX, minY, maxY of the black dots. */
    private static int[] ink(PrinterService.Raster r) {
        // The box starts inverted (min at width or height, max at -1), so a raster with no ink
        // returns {width, -1, height, -1}.
        int[] box = {r.width, -1, r.height, -1};
        for (int y = 0; y < r.height; y++) {
            for (int x = 0; x < r.width; x++) {
                if (r.black(x, y)) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.max(box[1], x);
                    box[2] = Math.min(box[2], y);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        return box;
    }

    private static Result decode(PrinterService.Raster r) throws Exception {
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(r.width, r.height, r.pixels())));
        Map<DecodeHintType, Object> hints = new HashMap<>();
        // TRY_HARDER makes ZXing search the whole image more thoroughly.
        hints.put(DecodeHintType.TRY_HARDER, true);
        return new MultiFormatReader().decode(bitmap, hints);
    }

    @Test(timeout = 60000)
    public void textWithAttributesIsPrintedAlignedAndZoomed() {
        Map<String, Object> attributes = new HashMap<>();
        // Align 2 puts the text at the right edge, which the ink box checks below.
        attributes.put(PrinterAttributes.KEY_ALIGN, 2);
        attributes.put(PrinterAttributes.KEY_TEXTSIZE, 32);
        attributes.put(PrinterAttributes.KEY_UNDERLINE, 1);
        printer.printTextWithAttributes("TOTAL 12.50", attributes);
        // The two printData calls differ only in their boolean arguments; the comparison below
        // shows the second one's raster is about twice as tall.
        printer.printData("TOTAL 12.50", 24, 0, false, 0, 576, 4);
        printer.printData("TOTAL 12.50", 24, 0, false, true, false, 0, 576, 4);
        // Nothing reaches the service before printStart, which then renders all three jobs in the
        // order they were queued.
        assertEquals(0, service.rasters().size());
        printer.printStart();

        List<PrinterService.Raster> rasters = service.rasters();
        assertEquals(3, rasters.size());
        int[] right = ink(rasters.get(0));
        assertEquals(576, rasters.get(0).width);
        // The raster is 576 dots wide; right alignment puts all ink past the middle (288),
        // reaching to within 16 dots of the edge (560).
        assertTrue(right[0] > 288 && right[1] > 560);
        // the underline: the lowest row of ink runs under the whole text
        int under = 0;
        for (int x = right[0]; x <= right[1]; x++) {
            under += rasters.get(0).black(x, right[3]) ? 1 : 0;
        }
        // At least 90% of the columns the text spans have ink on its lowest inked row.
        assertTrue(under > 0.9 * (right[1] - right[0]));
        // height zoom: twice as tall, about as wide
        int[] plain = ink(rasters.get(1));
        int[] tall = ink(rasters.get(2));
        // The ratio of ink heights must be 2 within 0.3 and the ratio of widths 1 within 0.2, so
        // only the vertical scale changed.
        assertEquals(2.0, (tall[3] - tall[2]) / (double) (plain[3] - plain[2]), 0.3);
        assertEquals(1.0, (tall[1] - tall[0]) / (double) (plain[1] - plain[0]), 0.2);
    }

    @Test(timeout = 60000)
    public void barcodePrintedDecodesToItsContent() throws Exception {
        printer.printBarCode("AP80-12345", 8, 1, 24, 100, 2);
        printer.printStart();
        Result result = decode(service.rasters().get(0));
        assertEquals("AP80-12345", result.getText());
        assertEquals(BarcodeFormat.CODE_128, result.getBarcodeFormat());
    }

    @Test(timeout = 60000)
    public void qrCodePrintedDecodesToItsContent() throws Exception {
        printer.printQRCode("https://shop.invalid/receipt/42", 240, 2);
        printer.printStart();
        Result result = decode(service.rasters().get(0));
        assertEquals("https://shop.invalid/receipt/42", result.getText());
        assertEquals(BarcodeFormat.QR_CODE, result.getBarcodeFormat());
    }

    @Test(timeout = 60000)
    public void bitmapPrintedOnEightyAndFiftyEightMillimetrePaperOnly() {
        Bitmap logo = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        // Paper widths 80 and 58 give rasters of 576 and 384 dots; the 70 job yields no raster, so
        // only two come out.
        printer.printBitmap(logo, 0, 80);
        printer.printBitmap(logo, 1, 58);
        printer.printBitmap(logo, 1, 70);
        printer.printStart();

        List<PrinterService.Raster> rasters = service.rasters();
        assertEquals(2, rasters.size());
        assertEquals(576, rasters.get(0).width);
        // Alignment 0 keeps the 100x40 logo at the left: ink from x 0 to 99 and y 0 to 39.
        assertEquals(Arrays.asList(0, 99, 0, 39), Arrays.asList(box(ink(rasters.get(0)))));
        assertEquals(384, rasters.get(1).width);
        // Alignment 1 centres it: (384-100)/2 = 142, so ink spans 142 to 241.
        assertEquals(Arrays.asList(142, 241, 0, 39), Arrays.asList(box(ink(rasters.get(1)))));
    }

    private static Integer[] box(int[] b) {
        return new Integer[]{b[0], b[1], b[2], b[3]};
    }

    @Test(timeout = 60000)
    public void feedAndCutReachThePrinter() {
        printer.lineFeed(3);
        printer.cutPaper(1);
        printer.cutPaper(2, 4);
        // Fed lines add up over all three calls, including those the two cuts feed, to a total of
        // 9.
        assertEquals(3 + 1 + 4 + 1, service.fedLines());
        assertEquals(Arrays.asList(1, 65), service.cuts());
    }

    @Test(timeout = 60000)
    public void printerStateAndAnOpenCoverDroppingTheJob() {
        assertEquals(2, AP80PrintHelper.kozenPrinter);
        assertEquals(PrinterService.STATE_READY, printer.getPrinterState(RuntimeEnvironment.getApplication()));
        service.setPaper(false);
        assertEquals(PrinterService.STATE_NO_PAPER, printer.getPrinterState(RuntimeEnvironment.getApplication()));
        service.setCoverOpen(true);
        // Paper is still false here, so an open cover is reported in preference to missing paper.
        assertEquals(PrinterService.STATE_COVER_OPEN, printer.getPrinterState(RuntimeEnvironment.getApplication()));

        printer.printQRCode("dropped", 120, 0);
        // printStart with the cover open must discard the queued QR job: the later printStart,
        // after both faults clear, prints nothing.
        printer.printStart();
        service.setCoverOpen(false);
        service.setPaper(true);
        printer.printStart();
        assertEquals(0, service.printed().length);
    }

    @Test
    public void attributesSurviveAParcelAndMergeOnlySetValues() {
        Map<String, Object> values = new HashMap<>();
        values.put(PrinterAttributes.KEY_QRSIZE, 6);
        values.put(PrinterAttributes.KEY_QRERROR, 2);
        values.put(PrinterAttributes.KEY_TEXTSCALEX, 0.5f);
        values.put(PrinterAttributes.KEY_REVERSE, 1);
        values.put(PrinterAttributes.KEY_CODETABLE, 0);
        PrinterAttributes attributes = new PrinterAttributes();
        attributes.applyHashMapValues(values);
        assertEquals(6, attributes.getQRCodeSize());
        assertEquals(2, attributes.getQRCodeError());

        Parcel parcel = Parcel.obtain();
        attributes.writeToParcel(parcel, 0);
        // setDataPosition(0) rewinds the parcel so createFromParcel reads from the start; the copy
        // is compared by its toString.
        parcel.setDataPosition(0);
        PrinterAttributes copy = PrinterAttributes.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(attributes.toString(), copy.toString());

        PrinterAttributes base = new PrinterAttributes();
        base.setTextSize(30);
        base.setPrinterDoubleStrike(true);
        // merge keeps base's text size and double strike, and takes from copy the values that copy
        // had set: reverse, code table 0, scale 0.5 and QR error 2.
        PrinterAttributes merged = PrinterAttributes.merge(base, copy);
        assertEquals(30, merged.getTextSize());
        assertTrue(merged.getPrinterDoubleStrike() && merged.getPrinterReverse());
        assertEquals(0, merged.getPrinterCodeType());
        assertEquals(0.5f, merged.getTextScaleX(), 0f);
        assertEquals(2, merged.getQRCodeError());
    }
}
