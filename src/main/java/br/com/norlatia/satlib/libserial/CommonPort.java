package br.com.norlatia.satlib.libserial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

/**
 * State shared by the port implementations: the device, its connection while open (null when
 * closed) and the locks that keep one read and one write at a time.
 */
public abstract class CommonPort implements UsbPrinterPort {

    protected final UsbDevice mDevice;
    protected UsbDeviceConnection mConnection = null;
    protected final Object mReadBufferLock = new Object();
    protected final Object mWriteBufferLock = new Object();

    public CommonPort(UsbDevice device, int portNumber) {
        mDevice = device;
    }

}
