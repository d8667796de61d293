// Stand-in for the vendor printer library's renderer: draws text, barcodes, QR codes and bitmaps
// on a white bitmap as wide as the paper and turns it into one ESC/POS raster image (GS v 0).
package com.jalmetro.AP80.printerlibrary.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.jalmetro.AP80.printerlibrary.format.PrinterAttributes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Each create method draws onto a white ARGB bitmap made by blank, and raster turns it into one GS
 * v 0 image. Text and bitmaps take their width from the attributes, while barcodes and QR codes
 * always use the fixed 576-dot width. Every Context argument is ignored.
 */
public class PrinterViewManager {
    private static final int PAPER_DOTS = 576;
    private static final int BAR_UNIT = 2;
    /** Barcode types in ESC/POS order (GS k 65..73). */
    private static final BarcodeFormat[] BAR_FORMATS = {BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.ITF,
            BarcodeFormat.CODABAR, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128};
    private static final ErrorCorrectionLevel[] QR_LEVELS = {ErrorCorrectionLevel.L,
            ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H};

    /** Text wrapped to the paper width between the margins; align 0 left, 1 centre, 2 right. */
    public static byte[] createPrinterTextBytes(Context context, PrinterAttributes a, String text) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(a.getTextSize());
        paint.setTypeface(Typeface.defaultFromStyle(a.getTypeface()));
        paint.setUnderlineText(a.getUnderline() == 1);
        paint.setTextScaleX(a.getTextScaleX());
        paint.setLetterSpacing(a.getLetterSpacing());
        paint.setFakeBoldText(a.getPrinterDoubleStrike());
        paint.setColor(a.getPrinterReverse() ? Color.WHITE : Color.BLACK);
        int width = a.getPaperwidth() - a.getMarginLeft() - a.getMarginRight();
        List<String> lines = new ArrayList<>();
        for (String part : text.split("\n")) {
            do {
                int n = part.isEmpty() ? 0 : Math.max(1, paint.breakText(part, true, width, null));
                lines.add(part.substring(0, n));
                part = part.substring(n);
            } while (!part.isEmpty());
        }
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int lineHeight = fm.descent - fm.ascent + a.getLinespace();
        Bitmap bm = blank(a.getPaperwidth(), a.getMarginTop() + lines.size() * lineHeight + a.getMarginBottom());
        if (a.getPrinterReverse()) {
            bm.eraseColor(Color.BLACK);
        }
        Canvas canvas = new Canvas(bm);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int x = a.getMarginLeft() + offset(a.getAlign(), width, (int) paint.measureText(line));
            canvas.drawText(line, x, a.getMarginTop() + i * lineHeight - fm.ascent, paint);
        }
        return raster(bm);
    }

    /** Barcode type 0..8 as in ESC/POS; textPosition 1 above, 2 below, 3 both, else no text. */
    public static byte[] createPrinterBarCodeBytes(Context context, String content, int height, int textSize,
                                                   int align, int textPosition, int type) throws WriterException {
        BitMatrix bars = new MultiFormatWriter().encode(content, BAR_FORMATS[type], 0, 1);
        // A module is 2 dots unless that is too wide; for example, a 300-module code gets min(2,
        // 576/300 = 1) = 1 dot per module.
        int unit = Math.max(1, Math.min(BAR_UNIT, PAPER_DOTS / bars.getWidth()));
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int textHeight = fm.descent - fm.ascent;
        boolean above = textPosition == 1 || textPosition == 3;
        boolean below = textPosition == 2 || textPosition == 3;
        int top = above ? textHeight : 0;
        Bitmap bm = blank(PAPER_DOTS, top + height + (below ? textHeight : 0));
        Canvas canvas = new Canvas(bm);
        int x0 = offset(align, PAPER_DOTS, bars.getWidth() * unit);
        draw(canvas, bars, x0, top, unit, height);
        float textX = x0 + (bars.getWidth() * unit - paint.measureText(content)) / 2;
        if (above) {
            canvas.drawText(content, textX, -fm.ascent, paint);
        }
        if (below) {
            canvas.drawText(content, textX, top + height - fm.ascent, paint);
        }
        return raster(bm);
    }

    /** QR code width x width dots; error level 0..3 is L, M, Q, H. */
    public static byte[] createPrinterQRCodeBytes(String content, int errorLevel, int width, int align) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, QR_LEVELS[errorLevel]);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix qr = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, width, hints);
        Bitmap bm = blank(PAPER_DOTS, qr.getHeight());
        draw(new Canvas(bm), qr, offset(align, PAPER_DOTS, qr.getWidth()), 0, 1, 1);
        return raster(bm);
    }

    /** The bitmap, shrunk to the paper width if wider, placed by the attributes' alignment. */
    public static byte[] createPrinterBitmapBytes(Context context, PrinterAttributes a, Bitmap src) {
        int paper = a.getPaperwidth();
        int w = Math.min(src.getWidth(), paper);
        int h = src.getHeight() * w / src.getWidth();
        Bitmap bm = blank(paper, h);
        int x0 = offset(a.getAlign(), paper, w);
        new Canvas(bm).drawBitmap(src, null, new Rect(x0, 0, x0 + w, h), null);
        return raster(bm);
    }

    /** As createPrinterBitmapBytes, for the narrow (58 mm) paper the attributes give. */
    public static byte[] createPrinterBitmapBytesWidth(Context context, PrinterAttributes a, Bitmap src) {
        return createPrinterBitmapBytes(context, a, src);
    }

    private static int offset(int align, int room, int used) {
        return align == 1 ? (room - used) / 2 : align == 2 ? room - used : 0;
    }

    private static Bitmap blank(int w, int h) {
        Bitmap bm = Bitmap.createBitmap(w, Math.max(h, 1), Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.WHITE);
        return bm;
    }

    /** Each module as a unitX x unitY block of dots. */
    private static void draw(Canvas canvas, BitMatrix m, int x0, int y0, int unitX, int unitY) {
        Paint paint = new Paint();
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    canvas.drawRect(x0 + x * unitX, y0 + y * unitY, x0 + (x + 1) * unitX, y0 + (y + 1) * unitY, paint);
                }
            }
        }
    }

    /** GS v 0 0 xL xH yL yH, then the rows, 8 dots a byte, leftmost dot in the high bit. */
    private static byte[] raster(Bitmap bm) {
        // Rows are padded to whole bytes, so a 576-dot width gives 72 bytes a row and the header
        // holds xL = 72 and xH = 0.
        int w = bm.getWidth(), h = bm.getHeight(), row = (w + 7) / 8;
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        byte[] out = new byte[8 + row * h];
        byte[] head = {0x1D, 'v', '0', 0, (byte) row, (byte) (row >> 8), (byte) h, (byte) (h >> 8)};
        System.arraycopy(head, 0, out, 0, 8);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                // With weights of 299, 587 and 114 per thousand, pure red (255, 0, 0) gives 76,
                // which is below 128, so its dot is set.
                int lum = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
                if (lum < 128) {
                    out[8 + y * row + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }
}
