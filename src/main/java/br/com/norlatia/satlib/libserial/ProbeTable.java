package br.com.norlatia.satlib.libserial;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps vendor/product id pairs to the driver class that serves them.
 */
public class ProbeTable {

    private final Map<Long, Class<? extends UsbPrinterDriver>> mProbeTable =
            new LinkedHashMap<Long, Class<? extends UsbPrinterDriver>>();

    /**
     * Registers the class for every pair its static getSupportedDevices() lists.
     */
    @SuppressWarnings("unchecked")
    public void addDriver(Class<? extends UsbPrinterDriver> driverClass) {
        final Map<Integer, int[]> devices;
        try {
            Method method = driverClass.getMethod("getSupportedDevices");
            devices = (Map<Integer, int[]>) method.invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        for (Map.Entry<Integer, int[]> entry : devices.entrySet()) {
            for (int productId : entry.getValue()) {
                mProbeTable.put(key(entry.getKey(), productId), driverClass);
            }
        }
    }

    /**
     * Returns null when no driver serves the pair.
     */
    public Class<? extends UsbPrinterDriver> findDriver(int vendorId, int productId) {
        return mProbeTable.get(key(vendorId, productId));
    }

    private static long key(int vendorId, int productId) {
        return ((long) vendorId << 32) | (productId & 0xffffffffL);
    }
}
