/*
 * Turns a map of attached USB devices into a text summary and shows it in a message dialog when
 * the returned listener is clicked.
 */
package daldanor.componenteDinamico.actionListenerProd;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.view.View;

import daldanor.componenteDinamico.helperProd.DialogHelperProd;

import java.util.HashMap;

public class ListarUsbProd {
    private final DialogHelperProd dialogHelper;

    public ListarUsbProd(DialogHelperProd dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    /**
     * The map is read at click time, so later changes to the same map object show up in the
     * dialog.
     */
    public View.OnClickListener listarInfoUsbConectado(HashMap<String, UsbDevice> usbDevices) {
        return v -> {
            String infoUsb = retornaInfoDispUsb(usbDevices);
            dialogHelper.mostraMensagem(infoUsb);
        };
    }

    private String retornaInfoDispUsb(HashMap<String, UsbDevice> usbDevices) {
        String infoUsb = "";
        for (UsbDevice device : usbDevices.values()) {
            String res = "Nome: " + device.getProductName() +
                    ", Vendor ID: " + device.getVendorId() +
                    ", Product ID: " + device.getProductId();
            // Only devices with more than one interface are scanned; the first
            // communications-class interface marks the entry as serial and stops the scan.
            if (device.getInterfaceCount() > 1) {
                for (int i = 0; i < device.getInterfaceCount(); i++) {
                    if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                        res += ", (USB como Serial)";
                        break;
                    }
                }
            }
            // Each device becomes its own block between newlines, and an empty map gives an empty
            // string, so the dialog then shows no text.
            infoUsb += "\n" + res + "\n";
        }
        return infoUsb;
    }
}
