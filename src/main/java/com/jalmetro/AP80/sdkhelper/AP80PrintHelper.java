/*
 * Adapts the AbstractPrinter API to a remote IPrinterService that is bound through
 * InnerPrinterManager, using one shared instance. initPrint binds the service. On connection the
 * service is stored in a static field and probed for paper, which sets kozenPrinter. Content calls
 * (text, zoomed text, attribute maps, barcodes, QR codes, bitmaps) render to bytes and append to
 * the static buffer all_tx; nothing is printed until printStart sends the whole buffer in one
 * package and clears it. Line feeds, cuts and raw data go straight to the service, and only when
 * isPrinterFilpOpen returns non-zero. Cash drawer control uses a sysfs node; speed and paper usage
 * come from Settings.Global.
 */
package com.jalmetro.AP80.sdkhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.jalmetro.AP80.printerlibrary.AbstractPrinter;
import com.jalmetro.AP80.printerlibrary.InnerPrinterCallback;
import com.jalmetro.AP80.printerlibrary.InnerPrinterException;
import com.jalmetro.AP80.printerlibrary.InnerPrinterManager;
import com.jalmetro.AP80.printerlibrary.format.PrinterAttributes;
import com.jalmetro.AP80.printerlibrary.text.PrinterViewManager;
import com.jalmetro.AP80.utils.ESCUtil;
import com.prints.printerservice.IPrinterCallback;
import com.prints.printerservice.IPrinterService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AP80PrintHelper extends AbstractPrinter{
    private static final String TAG = "AP80PrintHelper";
    private static final int DEFAULT_PAPER_WIDTH = 80;
    private static final int DEFAULT_PAPER_WIDTH2 = 58;
    private static final String KEY_PRINTER_SPEED_LEVEL = "key_printer_speed_level";
    private static int UNDERLINE_DISABLE = 0;
    private static int UNDERLINE_ENABLE = 1;
    private static AP80PrintHelper helper = new AP80PrintHelper();
    private Context mContext = null;
    public static IPrinterService mIPrinterService;
    /**
     * Shared by every service call; it only logs and never drives control flow.
     */
    private static IPrinterCallback mCallback = new IPrinterCallback.Stub() {

        @Override
        public void onStart() throws RemoteException {
        }

        @Override
        public void onException(int code, String msg) throws RemoteException {
            Log.i(TAG, "onException code = " + code + " msg = " + msg);
        }

        @Override
        public void onLength(long current, long total) throws RemoteException {
            Log.i(TAG, "onLength current = " + current + " total = " + total);
        }

        @Override
        public void onComplete() throws RemoteException {
            Log.i(TAG, "onComplete");
        }
    };

    /**
     * kozenPrinter states: 1 while the binding result is pending (initial value), 2 when the paper
     * probe succeeds, 0 when binding fails or the probe fails, 3 after the service disconnects.
     */
    private static int CheckKozenPrinter = 1;
    private static  int FoundKozenPrinter = 2;
    private static int LostKozenPrinter = 3;
    private static  int NoKozenPrinter = 0;
    public static int kozenPrinter = CheckKozenPrinter;

    /**
     * Builds the binding callback here, before initPrint can pass it to bindService. The field
     * declaration below has no initializer, so it does not overwrite this value.
     */
    public AP80PrintHelper() {
        innerPrinterCallback = new InnerPrinterCallback() {
            @Override
            protected void onConnected(IPrinterService service) {
                Log.i(TAG,"innerPrinterCallback onConnected");
                mIPrinterService = service;
                checkIPrinterService(service);
            }

            @Override
            protected void onDisconnected() {
                mIPrinterService = null;
                kozenPrinter = LostKozenPrinter;
            }
        };
    }

    public static AP80PrintHelper getInstance() {
        return helper;
    }

    private InnerPrinterCallback innerPrinterCallback;

    private final static String CASH_BOX_NODE = "/sys/class/cashbox_class/xc_cashbox_open";

    @Override
    public void initPrint(Context context) {
        // Binding is asynchronous. A false return marks no printer at once, and a true one leaves
        // the state at its pending value until onConnected runs the probe.
        super.initPrint(context);
        try{
            this.mContext = context;
            boolean ret =  InnerPrinterManager.getInstance().bindService(context, innerPrinterCallback);
            Log.i(TAG, "initIPrinterService ret:" + ret);
            if(!ret)
                kozenPrinter = NoKozenPrinter;
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    private static void checkIPrinterService(IPrinterService iPrinterService){
        if (hasPrinter(iPrinterService)) {
            kozenPrinter = FoundKozenPrinter;
        } else {
            kozenPrinter = NoKozenPrinter;
        }
    }

    /**
     * Probes through the static field, which onConnected sets just before calling this; the
     * parameter is only checked for null. On a RemoteException the device still counts as having a
     * printer when Build.SERIAL upper-cased with a fixed locale contains "V1".
     */
    private static boolean hasPrinter(IPrinterService service) {
        if(service == null) return false;
        boolean ret = false;
        try {
            ret = mIPrinterService.printerPaper(mCallback);
        } catch (RemoteException e) {
            if (Build.SERIAL.toUpperCase(Locale.ENGLISH).contains("V1")) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void lineFeed(int lines) {
        Log.i("LPD","lineFeed start");
        super.lineFeed(lines);
        if(mIPrinterService == null) return;
        if(isPrinterFilpOpen()==0) return;
        try {
            mIPrinterService.printWrapPaper(lines,mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("LPD","lineFeed end");
    }

    @Override
    public int isPrinterFilpOpen() {
        if(mIPrinterService==null) {
            Log.i(TAG,"isPrinterFilpOpen mIPrinterService == null");
            return 0;
        }
        try {
            return mIPrinterService.printerHSStart(mCallback);
        } catch (RemoteException e) {
            Log.i(TAG,"isPrinterFilpOpen e:"+e.toString());
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Pending print data shared across calls. Each content method replaces it with a longer copy,
     * and only printStart empties it.
     */
    private static byte[] all_tx = new byte[]{};
    @Override
    public void printStart() {
        if(mIPrinterService == null)
        {
            Log.i(TAG, "isPrinterFilpOpen mIPrinterService == null");
            return;
        }
        // When the check fails the queued content is discarded, not kept for a later attempt.
        if(isPrinterFilpOpen() == 0)
        {
            all_tx = new byte[0];
            return;
        }
        try {
            // The base class sees the same bytes first, then the service gets the whole buffer as
            // one package.
            super.sendRawData(all_tx);
            mIPrinterService.sendPackageData(all_tx);
            // Cleared only after the data is sent. If sending throws, the bytes stay queued for
            // the next printStart.
            all_tx = new byte[0];
        } catch (Exception e) {
            Log.i(TAG,"printStart e:"+e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void setSpeed(int level) {
        super.setSpeed(level);
        if(mIPrinterService == null)
        {
            return;
        }
        Log.i("WYL","setSpeed level:"+level);
        try {
            mIPrinterService.setPrinterSpeed(level,mCallback);
        } catch (RemoteException e) {
            Log.i("WYL","setSpeed e:"+e.toString());
            // The exception goes to handleRemoteException, so a failed speed change is silent.
            handleRemoteException(e);
        }
    }

    @Override
    public void printData(String text, int fontSize, int typeface, boolean underline, int align, int paperWidth, int lineSpacing) {
        super.printData(text, fontSize, typeface, underline, align, paperWidth, lineSpacing);
        Log.i("LPD","printData start");
        if(mIPrinterService==null) {
            Log.i(TAG,"printText mIPrinterService == null");
            return;
        }
        try{
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("key_attributes_textsize", fontSize);
            attributes.put("key_attributes_align", align);

            attributes.put("key_attributes_typeface", typeface);


            // Booleans are passed to the renderer as the ints 1 and 0.
            attributes.put("key_attributes_underline", underline ? UNDERLINE_ENABLE : UNDERLINE_DISABLE);
            attributes.put("key_attributes_paperwidth", paperWidth);
            attributes.put("key_attributes_linespace", lineSpacing);

            PrinterAttributes printerAttributes = new PrinterAttributes();
            printerAttributes.applyHashMapValues(attributes);
            byte[] txttmp = PrinterViewManager.createPrinterTextBytes(mContext, printerAttributes, text);

            all_tx = byteMerger(all_tx,txttmp);
        } catch (Exception e) {
            Log.i(TAG,"printText e:"+e.toString());
            e.printStackTrace();
        }
        Log.i("LPD","printData End");
    }

    /**
     * 放大打印
     * @param text 输入内容
     * @param fontSize 文字大小
     * @param typeface 字体样式
     * @param widthZoom 宽度加倍
     * @param heightZoom 高度加倍
     * @param underline 下划线效果
     * @param align 对齐方式 左对齐、右对齐、居中
     * @param paperWidth 纸宽
     * @param lineSpacing 行间高
     */
    @Override
    public void printData(String text, int fontSize, int typeface, boolean widthZoom, boolean heightZoom, boolean underline, int align, int paperWidth, int lineSpacing){
        super.printData(text, fontSize, typeface, widthZoom, heightZoom, underline, align, paperWidth, lineSpacing);
        Log.i("LPD","printData start");
        if(mIPrinterService==null) {
            Log.i(TAG,"printText mIPrinterService == null");
            return;
        }
        try{
            Map<String, Object> attributes = new HashMap<>();
            // Height zoom doubles the font size, and the horizontal scale makes up for it.
            // Example: size 24 with heightZoom only gives size 48 and scale 0.5, so the text is
            // taller but its width stays the same. widthZoom only gives size 24 and scale 2. Both
            // give size 48 and scale 1.0, so the text is doubled both ways.
            attributes.put("key_attributes_textsize", heightZoom? fontSize*2 : fontSize);
            attributes.put("key_attributes_align", align);

            attributes.put("key_attributes_typeface", typeface);

            attributes.put("key_attributes_textscalex", (widthZoom? 2f : 1f) * (heightZoom? 0.5f : 1f));
            attributes.put("key_attributes_underline", underline ? UNDERLINE_ENABLE : UNDERLINE_DISABLE);
            attributes.put("key_attributes_paperwidth", paperWidth);
            attributes.put("key_attributes_linespace", lineSpacing);

            PrinterAttributes printerAttributes = new PrinterAttributes();
            printerAttributes.applyHashMapValues(attributes);
            byte[] txttmp = PrinterViewManager.createPrinterTextBytes(mContext, printerAttributes, text);

            all_tx = byteMerger(all_tx,txttmp);
        } catch (Exception e) {
            Log.i(TAG,"printText e:"+e.toString());
            e.printStackTrace();
        }
        Log.i("LPD","printData End");
    }

    /**
     * Unlike the other content methods this does not check for a bound service, so it renders and
     * queues even before connection.
     */
    public void printTextWithAttributes(String text, Map<String, Object> attributes) {
        try {
            PrinterAttributes printerAttributes = new PrinterAttributes();
            printerAttributes.applyHashMapValues(attributes);
            byte [] txttmp = PrinterViewManager.createPrinterTextBytes(mContext,printerAttributes,text);
            all_tx = byteMerger(all_tx,txttmp);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns a new array; e.g. lengths 10 and 5 give 15 bytes, with bt2 copied starting at index
     * 10. Neither input is changed.
     */
    private byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    @Override
    public void printBarCode(String barcode, int barcodeType, int alignment, int textSize, int height, int textPosition) {
        super.printBarCode(barcode, barcodeType, alignment, textSize, height, textPosition);
        Log.i("LPD","printBarCode start");
        if(mIPrinterService==null) {
            Log.i(TAG,"printBarCode mIPrinterService == null");
            return;
        }
        try{
            // The renderer takes its arguments in a different order from this method: height,
            // textSize, alignment, textPosition, then barcodeType.
            byte [] txtBMP = PrinterViewManager.createPrinterBarCodeBytes(mContext, barcode, height, textSize, alignment, textPosition, barcodeType);
            all_tx = byteMerger(all_tx, txtBMP);
        } catch (Exception e) {
            Log.i(TAG,"printBarCode e:"+e.toString());
            e.printStackTrace();
        }
        Log.i("LPD","printBarCode End");
    }

    @Override
    public void printQRCode(String content, int width, int error_correction_level) {
        super.printQRCode(content, width, error_correction_level);
        Log.i("LPD","printQRCode start");
        if(mIPrinterService == null)
        {
            return;
        }
        try{
            byte [] txtBMP = PrinterViewManager.createPrinterQRCodeBytes(content,error_correction_level,width,0);
            all_tx = byteMerger(all_tx,txtBMP);
        } catch (Exception e){
            e.printStackTrace();
        }
        Log.i("LPD","printQRCode End");
    }

    @Override
    public void cutPaper(int cut_type) {
        super.cutPaper(cut_type);
        if(isPrinterFilpOpen()==0) return;
        try {
            if(cut_type==1)
                mIPrinterService.sendRAWData(ESCUtil.Custom_CutPaper(),mCallback);
            else if(cut_type==2)
                mIPrinterService.sendRAWData(ESCUtil.FeedPaperCutAll(),mCallback);
            mIPrinterService.printWrapPaper(1,mCallback);
        } catch (RemoteException e) {
            Log.i(TAG,"cutpaper e:"+e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void cutPaper(int cut_type, int line) {
        super.cutPaper(cut_type, line);
        if(isPrinterFilpOpen()==0) return;
        try {
            if(cut_type == 1){
                mIPrinterService.printWrapPaper(line,mCallback);
                mIPrinterService.sendRAWData(ESCUtil.Custom_CutPaper(),mCallback);
            }else if(cut_type == 2){
                mIPrinterService.printWrapPaper(line,mCallback);
                mIPrinterService.sendRAWData(ESCUtil.FeedPaperCutAll(),mCallback);
            }
            mIPrinterService.printWrapPaper(1,mCallback);
        } catch (RemoteException e) {
            Log.i(TAG,"cutpaper e:"+e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void sendRawData(byte[] src) {
        super.sendRawData(src);
        if(mIPrinterService == null) return;
        if(isPrinterFilpOpen()==0) return;
        try {
            mIPrinterService.sendPackageData(src);
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }

    @Override
    public void printBitmap(Bitmap bm, int alignment,int paperWidth) {
        super.printBitmap(bm, alignment, paperWidth);
        Log.i("LPD","printBitmap start");
        if(mIPrinterService == null) {
            return;
        }
        try{
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("key_attributes_align",alignment);
            attributes.put("key_attributes_textsize",32);
            // Paper width 80 maps to a width attribute of 576 and the full-width renderer, and 58
            // maps to 384 and the narrower renderer. Any other width builds attributes but queues
            // nothing.
            attributes.put("key_attributes_paperwidth",paperWidth==DEFAULT_PAPER_WIDTH?576:384);
            PrinterAttributes printerAttributes = new PrinterAttributes();
            printerAttributes.applyHashMapValues(attributes);
            byte [] txtBMP=null;
            if(paperWidth==DEFAULT_PAPER_WIDTH){
                txtBMP = PrinterViewManager.createPrinterBitmapBytes(mContext,printerAttributes,bm);
                all_tx = byteMerger(all_tx,txtBMP);
            }else if(paperWidth==DEFAULT_PAPER_WIDTH2){
                txtBMP = PrinterViewManager.createPrinterBitmapBytesWidth(mContext,printerAttributes,bm);
                all_tx = byteMerger(all_tx,txtBMP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("LPD","printBitmap End");
    }

    // remote errors are ignored
    private void handleRemoteException(RemoteException e){
    }

    @Override
    public int getPrinterState(Context context) {
        if(mIPrinterService == null) return 0;
        int result = 0;
        try {
            result = mIPrinterService.updatePrinterState(mCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getSpeed() {
        int result = 1;
        try {
            // getInt without a default throws when the setting is missing; that, or any other
            // exception such as a null context before initPrint, falls back to level 1.
            result = Settings.Global.getInt(mContext.getContentResolver(), KEY_PRINTER_SPEED_LEVEL);
        } catch (Exception e) {
            result = 1;
        }
        return result;
    }

    @Override
    public void openCashBox() {
        write(CASH_BOX_NODE, 1);
    }

    @Override
    public String getCashBoxStatus() {
        // The node reports "1" as closed and "0" as open; anything else, including a failed read
        // returning "", gives "unknown".
        String status_str = "unknown";

        if (read(CASH_BOX_NODE).equals("1")) {
            status_str = "close";
        } else if (read(CASH_BOX_NODE).equals("0")) {
            status_str = "open";
        }
        return status_str;
    }

    private final String XCHENG_PRINT_CONSUMPTIONPAPER = "xcheng_print_consumptionpaper";
    private static final long EXPENDPAPER_DEFAULT = 0;

    /**
     * The paper counter lives in Settings.Global and defaults to 0 when unset; resetExpendPaper
     * writes that same 0 back.
     */
    @Override
    public long getExpendPaper() {
        return Settings.Global.getLong(mContext.getContentResolver(),
                XCHENG_PRINT_CONSUMPTIONPAPER, EXPENDPAPER_DEFAULT);
    }

    @Override
    public void resetExpendPaper() {
        Settings.Global.putLong(mContext.getContentResolver(),
                XCHENG_PRINT_CONSUMPTIONPAPER, EXPENDPAPER_DEFAULT);
    }

    /**
     * Static and synchronized, so writes to and reads from the node are serialized across threads.
     * Failures are only printed.
     */
    private static synchronized void write(String node, int val) {
        try {
            File file = new File(node);
            FileWriter fw = new FileWriter(file);
            fw.write(String.valueOf(val));
            fw.flush();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only the first line of the node, or "" when opening or reading fails; the stream is
     * closed in every case.
     */
    private static synchronized String read(String node) {
        String val = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(node);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr, 1024);
            val = br.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return val;
    }
}
