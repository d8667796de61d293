/*
 * A HashMap from each tag's hex string to its value bytes, filled from a flat run of TLV records.
 * Its typed getters log each lookup and fall back to a default given by the caller.
 */
package br.com.alvonia.epwp.util;

import android.util.Log;

import java.util.HashMap;

public class TLVMap extends HashMap<String, byte[]> {
    public static final String TAG = "";

    public static TLVMap Parse(byte[] data) {
        TLVMap map = new TLVMap();
        // A later duplicate of a tag overwrites the earlier one.
        for (int i = 0; i < data.length;) {
            TLV ctlv = TLV.getTLV(data, i);
            i += ctlv.getTotalLength();
            map.put(Utils.byteArrayToHexString(ctlv.tag), ctlv.value);
        }
        return map;
    }

    public byte[] getValue(String key, byte[] defaultValue){
        byte[] value = get(key);
        // An empty value counts as absent, as it does in the other getters here.
        return null != value && value.length > 0 ? value : defaultValue;
    }
    public int getIntValue(String key, int defaultValue){
        byte[] value = get(key);
        long lValue = defaultValue;
        if (value != null && value.length > 0)
            lValue = Utils.byteArrayToInt(value);
        Log.e(TAG, "[IntValue] tag=" + key + "; value=" + lValue);
        return (int)lValue;
    }
    public long getBcdValue(String key, long defaultValue){
        byte[] value = get(key);
        long lValue = defaultValue;
        if (value != null && value.length > 0)
            lValue = Utils.byteArrayToBcd(value, 0, value.length);
        Log.e(TAG, "[BcdValue] tag=" + key + "; value=" + lValue);
        return lValue;
    }
    public String getStringValue(String key, String defaultValue){
        byte[] value = get(key);
        String lValue = defaultValue;
        if (value != null && value.length > 0)
            lValue = Utils.byteArrayToHexString(value);
        Log.e(TAG, "[StringValue] tag=" + key + "; value=" + lValue);
        return lValue;
    }
}
