// Stand-in for the vendor printer library's printer base class: the members its subclasses
// override. The methods they call through super do nothing here.
package com.jalmetro.AP80.printerlibrary;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Every concrete method here, including both printData and both cutPaper overloads, ignores its
 * arguments and returns at once; only the eight abstract members need a body in a subclass.
 */
public abstract class AbstractPrinter {

    public void initPrint(Context context) {
    }

    public void lineFeed(int lines) {
    }

    public void setSpeed(int level) {
    }

    public void printData(String text, int fontSize, int typeface, boolean underline, int align, int paperWidth, int lineSpacing) {
    }

    public void printData(String text, int fontSize, int typeface, boolean widthZoom, boolean heightZoom, boolean underline, int align, int paperWidth, int lineSpacing) {
    }

    public void printBarCode(String barcode, int barcodeType, int alignment, int textSize, int height, int textPosition) {
    }

    public void printQRCode(String content, int width, int error_correction_level) {
    }

    public void cutPaper(int cut_type) {
    }

    public void cutPaper(int cut_type, int line) {
    }

    public void sendRawData(byte[] src) {
    }

    public void printBitmap(Bitmap bm, int alignment, int paperWidth) {
    }

    public abstract int isPrinterFilpOpen();

    public abstract void printStart();

    public abstract int getPrinterState(Context context);

    public abstract int getSpeed();

    public abstract void openCashBox();

    public abstract String getCashBoxStatus();

    public abstract long getExpendPaper();

    public abstract void resetExpendPaper();
}
