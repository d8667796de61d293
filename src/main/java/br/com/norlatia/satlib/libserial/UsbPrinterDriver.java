/*
 * Contract for a driver bound to one USB device, listing its ports.
 */
package br.com.norlatia.satlib.libserial;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbPrinterDriver {

    public UsbDevice getDevice();

    public List<UsbPrinterPort> getPorts();

}
