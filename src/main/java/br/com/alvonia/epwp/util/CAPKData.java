/*
 * Keeps one blob of certificate-authority public keys in step between app storage, the capkData
 * field and the EMV core. The constructor loads the stored blob and pushes it to the core.
 * SetCAPKs later replaces the blob only when its bytes differ, and saves it to disk before
 * reloading the core. Every load into the core starts by deleting all keys, so the core holds only
 * the keys of the last blob applied.
 */
package br.com.alvonia.epwp.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import sdk4.wangpos.libemvbinder.CAPK;
import sdk4.wangpos.libemvbinder.EmvCore;

public class CAPKData {
    public static final String TAG = "";

    public Context context;
    public EmvCore core;
    /**
     * Last applied blob; it is null when nothing was stored or the read failed.
     */
    public byte[] capkData = null;

    public CAPKData(Context context, EmvCore core) {
        this.context = context;
        this.core = core;

        readData();
    }

    public void SetCAPKs(byte[] data) {
        try {
            Log.d(TAG, "Comparing capkddata.");
            // Arrays.equals treats two nulls as equal, so sending a null blob twice does nothing
            // the second time.
            if (Arrays.equals(data, capkData))
                Log.d(TAG, "Comparing capkddata finished: same.");
            else {
                Log.d(TAG, "Comparing capkddata finished: different.");
                capkData = data;
                saveData();
                UpdateCAPKs(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void UpdateCAPKs(byte[] capks) {
        try {
            // The delete runs before the null check, so a null blob leaves the core with no keys
            // at all.
            core.delAllCAPK();

            if (null == capks) return;

            List<Capk> capksParsed = parseCapks(capks);

            for (Capk capk : capksParsed) {
                if (!capk.rid.equals("") && !capk.rid.equals(""))
                    continue;

                CAPK w_Key = new CAPK(context);

                w_Key.setRID(capk.rid);
                w_Key.setKeyID(capk.keyId);
                w_Key.setModul(capk.modul);
                w_Key.setExponent(capk.exponent);
                // Hex uses two characters per byte, so this keeps the first 20 checksum bytes; a
                // shorter checksum throws, and the outer catch ends the loop with only the keys
                // added so far.
                w_Key.setCheckSum(capk.checkSum.substring(0, 40));
                w_Key.setExpDate("");
                w_Key.setArithInd("01");
                w_Key.setHashInd("01");

                Log.e(TAG, "capkSize-->" + w_Key.toByteArray().length + "\n" + w_Key.print());
                // The return code is only logged, so a rejected key does not stop the loop.
                int ret = core.addCAPK(w_Key.toByteArray());
                Log.e(TAG, ret + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final List<Capk> parseCapks(byte[] data) {
        List<Capk> ret = new ArrayList<>();

        try {
            // The blob is one outer TLV whose value is a run of TLVs, one per key, and each of
            // those is itself a run of tagged fields.
            TLV capk = TLV.getTLV(data, 0);
            List<TLV> capks = TLV.Parse(capk.value);
            for (int i = 0; i < capks.size(); i++) {
                Capk c = new Capk();
                HashMap<String, byte[]> capkData = TLVMap.Parse(capks.get(i).value);
                // A missing field gives the string "null" here, because byteArrayToHexString
                // returns that for a null array.
                c.rid = Utils.byteArrayToHexString(capkData.get(""));
                c.keyId = Utils.byteArrayToHexString(capkData.get(""));
                c.modul = Utils.byteArrayToHexString(capkData.get(""));
                c.exponent = Utils.byteArrayToHexString(capkData.get(""));
                c.checkSum = Utils.byteArrayToHexString(capkData.get(""));
                ret.add(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public void readData() {
        try {
            File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + "");
            // A file over 20000 bytes, or one that cannot be read, comes back as null, which
            // clears the core's keys.
            capkData = Utils.read(file, 20000);
            UpdateCAPKs(capkData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveData() {
        try {
            FileOutputStream fos = new FileOutputStream(context.getFilesDir().getAbsolutePath() + File.separator + "");
            fos.write(capkData);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
