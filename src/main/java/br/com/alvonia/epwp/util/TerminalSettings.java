/*
 * Holds two terminal-settings blobs in static slots shared by all instances, mirrors each slot in
 * its own file and reloads the EMV core's application list from both. Callers send slot 0 and then
 * slot 1 through updateIfDifferent. The flag set during those calls decides, on the slot 1 call,
 * whether the core is reloaded.
 */
package br.com.alvonia.epwp.util;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import br.com.alvonia.epwp.Defines;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import sdk4.wangpos.libemvbinder.EmvCore;

public class TerminalSettings implements Defines{
    public static final String TAG = "EPWP|TerminalSettings";

    public Context context;
    public EmvCore core;
    /**
     * Slot 0 and slot 1; a null entry parses to no applications.
     */
    public static byte[][] savedData = new byte[2][];
    public static boolean changed;

    public TerminalSettings(Context context, EmvCore core) {
        this.context = context;
        this.core = core;

        readData();
    }

    public final void applySettings() throws RemoteException {
        // After every AID is cleared, the slot 0 applications are added before the slot 1 ones.
        core.delAllAID();
        TSData ts = TSData.parseTS(savedData[0]);
        TSData.setSettings(ts, context, core);
        TSData.setSettings(TSData.parseTS(savedData[1]), context, core);
    }

    public void readData() {
        try {
            File vaApp = new File(context.getFilesDir().getAbsolutePath() + File.separator + "");
            savedData[0] = Utils.read(vaApp, 10000);
            vaApp = new File(context.getFilesDir().getAbsolutePath() + File.separator + "");
            savedData[1] = Utils.read(vaApp, 10000);

            applySettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateIfDifferent(int index, byte[] data)
    {
        try {
            // A call with index 0 starts a new round, so any change seen in an earlier round is
            // forgotten.
            if (index == 0)
                changed = false;

            if (!Arrays.equals(data, savedData[index])) {
                Log.d(TAG, "[addAID] SavedData: " + Utils.byteArrayToHexString(savedData[index]));
                Log.d(TAG, "[addAID] Data: " + Utils.byteArrayToHexString(data));
                savedData[index] = data;
                saveSettings(index);
                changed = true;
            }
            // Only a call with index 1 or higher applies the settings, so slot 0 must come first
            // in each round.
            if (index >= 1) {
                if (changed) {
                    applySettings();
                    Log.i(TAG, "[addAID] TS is different from previous one.");
                } else
                Log.i(TAG, "[addAID] TS is the same.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveSettings(int index) {
        try {
            // The slot number is added to the file name, giving one file per slot.
            FileOutputStream fos = new FileOutputStream(context.getFilesDir().getAbsolutePath() + File.separator + "" + index);
            fos.write(savedData[index]);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
