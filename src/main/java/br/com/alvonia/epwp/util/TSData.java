/*
 * Decodes one terminal-settings blob into shared values, a kernel number and per-application value
 * maps, then turns each application into an EmvAppList loaded into the EMV core. parseTS builds
 * the object, and setSettings reads every application through the getters. The getters look in
 * that application's map first and in the shared map second. The raw payload is kept in data so
 * that two blobs can be compared byte by byte.
 */
package br.com.alvonia.epwp.util;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdk4.wangpos.libemvbinder.EmvAppList;
import sdk4.wangpos.libemvbinder.EmvCore;

public class TSData {
    public static final String TAG = "";
    /**
     * Value of the outer TLV; it stays null when parseTS gets null or fails on the first record.
     */
    public byte[] data = null;
    public int kernelID;
    public TLVMap defaultMap;
    public List<TLVMap> appMaps = new ArrayList<>();

    /**
     * Never returns null; on a parse error it returns what was filled so far, which can leave
     * defaultMap null and appMaps only partly filled.
     */
    public static TSData parseTS(byte[] value) {
        TSData ret = new TSData();

        // A null blob gives kernelID 0 and no applications, so setSettings adds nothing.
        if (null == value) return ret;

        try {
            TLV data = TLV.getTLV(value, 0);
            ret.data = data.value;

            if (data.value.length <=0 )
                return ret;

            TLV vasID = TLV.getTLV(data.value,0);
            List<TLV> vasIDSets = TLV.Parse(vasID.value);

            // entry 1 holds the shared values, entry 2 the per-application maps
            ret.defaultMap = TLVMap.Parse(vasIDSets.get(1).value);
            // Takes the first byte of the value as a signed byte, so a byte above 127 becomes
            // negative.
            ret.kernelID = ret.defaultMap.get("")[0];
            List<TLV> appMaps = TLV.Parse(vasIDSets.get(2).value);
            // The loop starts at 1, so entry 0 of the application list is not loaded.
            for (int i = 1; i < appMaps.size(); i++)
                ret.appMaps.add(TLVMap.Parse(appMaps.get(i).value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static void setSettings(TSData st, Context context, EmvCore core) {
        // Kernel 3 gets a short contactless configuration sent with addAID; any other kernel gets
        // the full set sent with addAID_MC.
        if (st.kernelID == 3) {
            for (int i = 0; i < st.appMaps.size(); i++) {
                Log.d(TAG, "");
                try {
                    EmvAppList m_AppList = new EmvAppList(context);
                    // A missing AID passes null instead of a default value.
                    m_AppList.setAID(st.getStringValue(i, "", null));
                    m_AppList.setCountryCode(st.getStringValue(i, "", ""));
                    m_AppList.setTransCurrCode(st.getStringValue(i, "", ""));
                    m_AppList.setMerchName(st.getStringValue(i, "", ""));
                    m_AppList.setTermTransQuali(st.getStringValue(i, "", ""));
                    // The numbers are used only when neither map has the tag, for example a floor
                    // limit of 5000.
                    m_AppList.setCL_FloorLimit(st.getBcdValue(i, "", 5000));
                    m_AppList.setCL_TransLimit(st.getBcdValue(i, "", 20000));
                    m_AppList.setCL_CVMLimit(st.getBcdValue(i, "", 7500));

                    m_AppList.setSelFlag("");

                    m_AppList.setFloorLimitCheck(1);
                    m_AppList.setCL_bFloorLimitCheck("");
                    m_AppList.setCL_bAmount0Check("");
                    m_AppList.setCL_bAmount0Option("");
                    m_AppList.setCL_bCVMLimitCheck("");
                    m_AppList.setCL_bTransLimitCheck("");

                    m_AppList.setTermInfoEnableFlag(1);
                    byte[] bs = m_AppList.toByteArray();

                    Log.e(TAG, "" + Utils.byteArrayToHexString(bs));

                    core.addAID(bs);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            for (int i = 0; i < st.appMaps.size(); i++) {
                Log.d(TAG, "");
                try {
                    EmvAppList m_AppList = new EmvAppList(context);
                    m_AppList.setAID(st.getStringValue(i, "", null));
                    m_AppList.setExTermCapab(st.getStringValue(i, "", ""));
                    m_AppList.setVersion(st.getStringValue(i, "", ""));

                    m_AppList.setUcCardDataInputCap(st.getValue(i, "", new byte[] {}));
                    m_AppList.setUcCVMCap(st.getValue(i, "", new byte[] {}));
                    m_AppList.setUcCVMCapNoCVM(st.getValue(i, "", new byte[] {}));

                    byte[] udol = st.getValue(i, "", new byte[] {});
                    m_AppList.setUDOL(udol);
                    m_AppList.setUDOLLen(new byte[] {});
                    m_AppList.setUcKernelConfig(st.getValue(i, "", new byte[] {}));
                    m_AppList.setMagAvn(st.getValue(i, "", new byte[] {}));
                    m_AppList.setUcMagStrCVMCapWithCVM(st.getValue(i, "", new byte[] {}));
                    m_AppList.setUcMagStrCVMCapNoCVM(st.getValue(i, "", new byte[] {}));

                    m_AppList.setRiskManData(st.getStringValue(i, "", ""));
                    m_AppList.setTDOL(st.getStringValue(i, "", ""));
                    m_AppList.setDDOL(st.getStringValue(i, "", ""));
                    m_AppList.setPPassRdClssTxnLmtNoONdeviceFlg("");
                    m_AppList.setRdClssTxnLmtNoONdevice(st.getBcdValue(i, "", 0));
                    m_AppList.setCL_TransLimit(st.getBcdValue(i, "", 0));
                    m_AppList.setPPassRdClssTxnLmtONdeviceFlg("");
                    m_AppList.setRdClssTxnLmtONdevice(st.getBcdValue(i, "", 5000));
                    m_AppList.setCL_FloorLimit(st.getBcdValue(i, "", 0));
                    m_AppList.setCL_CVMLimit(st.getBcdValue(i, "", 0));

                    m_AppList.setSecurityCap(st.getValue(i, "", new byte[] {}));
                    m_AppList.setTACDefault(st.getStringValue(i, "", ""));
                    m_AppList.setPPassTACDefault(st.getStringValue(i, "", ""));
                    m_AppList.setTACDenial(st.getStringValue(i, "", ""));
                    m_AppList.setPPassTACDenial(st.getStringValue(i, "", "0000000000"));
                    m_AppList.setTACOnline(st.getStringValue(i, "", ""));
                    m_AppList.setPPassTACOnline(st.getStringValue(i, "", "0000000000"));
                    m_AppList.setCountryCode(st.getStringValue(i, "", "0000"));
                    m_AppList.setTransCurrCode(st.getStringValue(i, "", ""));
                    m_AppList.setTerminalType(st.getIntValue(i, "", 0x22));
                    m_AppList.setTermCapab(st.getIntValue(i, "", 0x00E060C8));

                    m_AppList.setSelFlag("");
                    m_AppList.setPPassTermFLmtFlg("");
                    m_AppList.setPPassRdClssTxnLmtFlg("");
                    m_AppList.setPPassRdCVMLmtFlg("");
                    m_AppList.setPPassRdClssFLmtFlg("");

                    m_AppList.setFloorLimitCheck(1);
                    m_AppList.setCL_bFloorLimitCheck("");
                    m_AppList.setCL_bAmount0Check("");
                    m_AppList.setCL_bAmount0Option("");
                    m_AppList.setCL_bCVMLimitCheck("");
                    m_AppList.setCL_bTransLimitCheck("");

                    byte[] ucMagSupport = {0x01};
                    m_AppList.setUcMagSupportFlg(ucMagSupport);

                    m_AppList.setTermInfoEnableFlag(1);
                    // Both serialisations come from the same fields, and addAID_MC takes the plain
                    // one first.
                    byte[] bsMC = m_AppList.toMCByteArray();
                    byte[] bs = m_AppList.toByteArray();

                    Log.e(TAG, "" + Utils.byteArrayToHexString(bsMC));
                    Log.e(TAG, "" + Utils.byteArrayToHexString(bs));

                    core.addAID_MC(bs, bsMC);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Overloads Object.equals rather than overriding it, so collections and equals(Object) do not
     * use it; it compares only the raw payload bytes, and two null payloads count as equal.
     */
    public boolean equals(TSData ts) {
        if (null == ts) return false;
        return Arrays.equals(data, ts.data);
    }

    // application-specific value first, shared value otherwise
    public byte[] getValue(int appIndex, String key){
        byte[] value = null;
        try {
            // An application value that is present but empty still wins over the shared value,
            // unlike in TLVMap.getValue.
            if (appMaps.get(appIndex).containsKey(key))
                value = appMaps.get(appIndex).get(key);
            else
                value = defaultMap.get(key);
        } catch (Exception e) {
            // An out-of-range index or a null defaultMap ends up here, so the caller gets null and
            // uses its default.
            e.printStackTrace();
        }
        return value;
    }
    public byte[] getValue(int appIndex, String key, byte[] defaultValue){
        byte[] value = getValue(appIndex, key);
        byte[] lValue = null != value ? value : defaultValue;
        Log.e(TAG, "" + key + "" + Utils.byteArrayToHexString(lValue));
        return lValue;
    }
    public int getIntValue(int appIndex, String key, int defaultValue){
        byte[] value = getValue(appIndex, key);
        long lValue = defaultValue;
        // A value longer than four bytes loses its high bytes in the int.
        if (null != value)
            lValue = Utils.byteArrayToInt(value);
        Log.e(TAG, String.format("", key, (int)lValue));
        return (int)lValue;
    }
    public long getBcdValue(int appIndex, String key, long defaultValue){
        byte[] value = getValue(appIndex, key);
        long lValue = defaultValue;
        if (null != value)
            lValue = Utils.byteArrayToBcd(value, 0, value.length);
        Log.e(TAG, "" + key + "" + lValue);
        return lValue;
    }
    public String getStringValue(int appIndex, String key, String defaultValue){
        byte[] value = getValue(appIndex, key);
        String lValue = defaultValue;
        if (null != value)
            lValue = Utils.byteArrayToHexString(value);
        Log.e(TAG, "" + key + "" + lValue);
        return lValue;
    }
}
