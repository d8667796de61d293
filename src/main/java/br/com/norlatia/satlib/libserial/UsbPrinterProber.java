/*
 * Finds drivers for attached USB devices. Each device's vendor and product ids are looked up in a
 * `ProbeTable`. A matching driver class is built through its public constructor that takes a
 * `UsbDevice`. The default table registers only `SATClassDriver`.
 */
package br.com.norlatia.satlib.libserial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class UsbPrinterProber {

    private final ProbeTable mProbeTable;

    public UsbPrinterProber(ProbeTable probeTable) {
        mProbeTable = probeTable;
    }

    public static UsbPrinterProber getDefaultProber() {
        return new UsbPrinterProber(getDefaultProbeTable());
    }
    
    public static ProbeTable getDefaultProbeTable() {
        final ProbeTable probeTable = new ProbeTable();
        probeTable.addDriver(SATClassDriver.class);
        return probeTable;
    }

    /**
     * Devices with no matching driver are skipped, so the list may be empty.
     */
    public List<UsbPrinterDriver> findAllDrivers(UsbManager usbManager) {
        ArrayList<UsbPrinterDriver> result = new ArrayList<UsbPrinterDriver>();
        for (final UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            UsbPrinterDriver driver = probeDevice(usbDevice);
            if(driver != null) {
                result.add(driver);
            }
        }
        return result;
    }

    public UsbPrinterDriver probeDevice(UsbDevice usbDevice) {
        final int vendorId = usbDevice.getVendorId();
        final int productId = usbDevice.getProductId();
        // A null result means no registered driver claims this id pair, and the method then
        // returns null.
        final Class<? extends UsbPrinterDriver> driverClass = mProbeTable.findDriver(vendorId, productId);
        UsbPrinterDriver driver = null;
        if(driverClass != null) {
            try {
                // `getConstructor` sees only public constructors, so each registered driver needs
                // a public constructor taking a `UsbDevice`.
                Constructor<? extends UsbPrinterDriver> ctor = driverClass.getConstructor(new Class[] { UsbDevice.class });
                driver = ctor.newInstance(new Object[] { usbDevice });
            } catch (NoSuchMethodException e) {
                // Every reflection failure is rethrown unchecked, including exceptions thrown
                // inside the driver's constructor.
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
        return driver;
    }
    
}
