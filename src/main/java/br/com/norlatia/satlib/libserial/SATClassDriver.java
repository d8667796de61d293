/*
 * Driver for one USB vendor and product pair. It wraps the device as a single port numbered 0,
 * built on the shared bulk logic of `CommonPrinterClass`. `getSupportedDevices` maps each vendor
 * id to the product ids that this driver accepts.
 */
package br.com.norlatia.satlib.libserial;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SATClassDriver implements UsbPrinterDriver {
    private static int idProduct   = 0xa4a7;
    private static int idvendor  = 0x0525;
    private final String TAG = SATClassDriver.class.getSimpleName();
    private final UsbDevice mDevice;
    private final UsbPrinterPort mPort;
    
    public SATClassDriver(UsbDevice mDevice) {
        this.mDevice = mDevice;
        // The port is built once here, so `getPorts` returns the same instance on every call.
        mPort = new DriverDeviceClass(mDevice, 0);
    }

    @Override
    public UsbDevice getDevice() { return mDevice; }

    @Override
    public List<UsbPrinterPort> getPorts() { return Collections.singletonList(mPort); }
    
    /**
     * Builds a fresh map on each call, with one vendor key holding one product id.
     */
    public static Map<Integer,int[]> getSupportedDevices() {
        final Map<Integer,int[]> supportedDevices = new LinkedHashMap<Integer,int[]>();
        supportedDevices.put(idvendor,
                            new int[] { idProduct});
        return supportedDevices;
        
    }
    
     /**
      * Adds only the link back to the owning driver on top of the inherited port behavior.
      */
     private class DriverDeviceClass extends CommonPrinterClass {

        public DriverDeviceClass(UsbDevice device, int portNumber) {
            super(device, portNumber);
        }

         @Override
        public UsbPrinterDriver getDriver() {
            return SATClassDriver.this;
        }
    }
}
