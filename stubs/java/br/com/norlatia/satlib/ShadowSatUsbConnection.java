package br.com.norlatia.satlib;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;

import br.com.norlatia.satlib.device.SatUsbDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Robolectric's USB connection with a SAT at the other end: bulk OUT transfers hand the bytes to
 * the SAT device stand-in (SatUsbDevice), bulk IN transfers take its reply. (Robolectric's own
 * shadow only records what is written.) Register with {@code @Config(shadows = ...)}.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowSatUsbConnection extends ShadowUsbDeviceConnection {

    private static SatUsbDevice sat;

    static synchronized SatUsbDevice sat() {
        if (sat == null) {
            sat = new SatUsbDevice();
        }
        return sat;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            return sat().receber(buffer, length);
        }
        try {
            return sat().enviar(buffer, length, timeout);
        } catch (InterruptedException e) {
            return -1;
        }
    }

    /**
     * A SAT as it shows on USB (vendor 0x0525, the given product): one interface with a bulk IN
     * and a bulk OUT endpoint.
     */
    public static UsbDevice dispositivo(int productId) {
        UsbInterface intf = new UsbInterface(0, 0, "SAT", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        intf.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "SAT", 0, 50);
        config.setInterfaces(new UsbInterface[] {intf});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0525, productId, 0, 0, 0, "SAT", "SAT",
                "1.0", new UsbConfiguration[] {config}, "900000001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) {
                        return "900000001";
                    }
                });
    }
}
