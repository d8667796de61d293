// Stand-in for the printer system service and its print mechanism: an in-process binder that
// keeps every byte it prints as the ESC/POS stream the mechanism gets (a line feed as ESC d n),
// so a run can read the jobs back. It keeps the speed level and the paper used (in mm) in the
// global settings, where the printer helper reads them.
package com.prints.printerservice;

import android.content.ContentResolver;
import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrinterService extends IPrinterService.Stub {
    public static final int STATE_READY = 1;
    public static final int STATE_NO_PAPER = 2;
    public static final int STATE_COVER_OPEN = 3;
    private static final String KEY_SPEED = "key_printer_speed_level";
    private static final String KEY_PAPER_USED = "xcheng_print_consumptionpaper";
    private static final int DOTS_PER_MM = 8;
    /** One text line, 1/6 inch at 203 dpi. */
    private static final int LINE_DOTS = 34;

    private final ContentResolver resolver;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private boolean paper = true;
    private boolean coverOpen;

    public PrinterService(Context context) {
        resolver = context.getContentResolver();
    }

    public synchronized void setPaper(boolean paper) {
        this.paper = paper;
    }

    public synchronized void setCoverOpen(boolean coverOpen) {
        this.coverOpen = coverOpen;
    }

    @Override
    public synchronized boolean printerPaper(IPrinterCallback callback) {
        return paper;
    }

    @Override
    public synchronized int printerHSStart(IPrinterCallback callback) {
        return coverOpen ? 0 : 1;
    }

    @Override
    public synchronized int updatePrinterState(IPrinterCallback callback) {
        return coverOpen ? STATE_COVER_OPEN : paper ? STATE_READY : STATE_NO_PAPER;
    }

    @Override
    public void setPrinterSpeed(int level, IPrinterCallback callback) {
        Settings.Global.putInt(resolver, KEY_SPEED, level);
    }

    @Override
    public void printWrapPaper(int lines, IPrinterCallback callback) throws RemoteException {
        print(new byte[]{0x1B, 'd', (byte) lines}, callback);
    }

    @Override
    public void sendRAWData(byte[] data, IPrinterCallback callback) throws RemoteException {
        print(data, callback);
    }

    @Override
    public void sendPackageData(byte[] data) throws RemoteException {
        print(data, null);
    }

    /** Prints only when ready; adds the paper the data advances to the counter. */
    private synchronized void print(byte[] data, IPrinterCallback callback) throws RemoteException {
        int state = updatePrinterState(callback);
        if (state != STATE_READY) {
            if (callback != null) {
                callback.onException(state, state == STATE_NO_PAPER ? "no paper" : "cover open");
            }
            return;
        }
        if (callback != null) {
            callback.onStart();
        }
        printed.write(data, 0, data.length);
        int dots = walk(data, new ArrayList<>(), new ArrayList<>(), new int[1]);
        long used = Settings.Global.getLong(resolver, KEY_PAPER_USED, 0);
        Settings.Global.putLong(resolver, KEY_PAPER_USED, used + (dots + DOTS_PER_MM / 2) / DOTS_PER_MM);
        if (callback != null) {
            callback.onLength(data.length, data.length);
            callback.onComplete();
        }
    }

    /** Every byte printed so far. */
    public synchronized byte[] printed() {
        return printed.toByteArray();
    }

    /** The raster images printed (GS v 0), in order. */
    public synchronized List<Raster> rasters() {
        List<Raster> rasters = new ArrayList<>();
        walk(printed.toByteArray(), rasters, new ArrayList<>(), new int[1]);
        return rasters;
    }

    /** The mode byte of each cut printed (GS V m): 1 partial, 65 feed and full cut, ... */
    public synchronized List<Integer> cuts() {
        List<Integer> cuts = new ArrayList<>();
        walk(printed.toByteArray(), new ArrayList<>(), cuts, new int[1]);
        return cuts;
    }

    /** Lines fed (ESC d n) so far. */
    public synchronized int fedLines() {
        int[] lines = new int[1];
        walk(printed.toByteArray(), new ArrayList<>(), new ArrayList<>(), lines);
        return lines[0];
    }

    /** Reads rasters, cuts and feeds, passing over other bytes; returns the dots of paper advanced. */
    private static int walk(byte[] d, List<Raster> rasters, List<Integer> cuts, int[] lines) {
        int dots = 0;
        for (int i = 0; i < d.length; i++) {
            if (d[i] == 0x1D && i + 7 < d.length && d[i + 1] == 'v' && d[i + 2] == '0') {
                int row = (d[i + 4] & 0xFF) | (d[i + 5] & 0xFF) << 8;
                int h = (d[i + 6] & 0xFF) | (d[i + 7] & 0xFF) << 8;
                rasters.add(new Raster(row * 8, h, Arrays.copyOfRange(d, i + 8, i + 8 + row * h)));
                dots += h;
                i += 7 + row * h;
            } else if (d[i] == 0x1D && i + 2 < d.length && d[i + 1] == 'V') {
                cuts.add(d[i + 2] & 0xFF);
                i += (d[i + 2] & 0xFF) >= 65 ? 3 : 2;
            } else if (d[i] == 0x1B && i + 2 < d.length && d[i + 1] == 'd') {
                lines[0] += d[i + 2] & 0xFF;
                dots += (d[i + 2] & 0xFF) * LINE_DOTS;
                i += 2;
            }
        }
        return dots;
    }

    /** One printed raster image, 8 dots a byte. */
    public static final class Raster {
        public final int width;
        public final int height;
        private final byte[] bits;

        Raster(int width, int height, byte[] bits) {
            this.width = width;
            this.height = height;
            this.bits = bits;
        }

        public boolean black(int x, int y) {
            return (bits[y * (width / 8) + x / 8] & (0x80 >> (x % 8))) != 0;
        }

        /** The dots as ARGB pixels, black on white. */
        public int[] pixels() {
            int[] px = new int[width * height];
            for (int i = 0; i < px.length; i++) {
                px[i] = black(i % width, i / width) ? 0xFF000000 : 0xFFFFFFFF;
            }
            return px;
        }
    }
}
