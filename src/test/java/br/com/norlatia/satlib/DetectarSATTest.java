/*
 * Checks how DetectarSAT classifies the USB devices reported by Robolectric's ShadowUsbManager. No
 * device gives Falha, a device with 0xA492 gives Ethernet, and one with 0xA4A7 gives Serial when
 * permission is granted. Without permission detection fails, and the test finds the PendingIntent
 * that was left for the permission broadcast. The receiver export flag check is turned on before
 * each test and cleared after it.
 */
package br.com.norlatia.satlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsbManager;

/** Finding the SAT on USB (Robolectric's own USB shadows; no bytes are sent here). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetectarSATTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets tests add devices together with whether permission is granted.
     */
    private final ShadowUsbManager usb = shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE));

    @Before
    public void checkReceiverFlags() {
        // Turns on Robolectric's export flag check for any receiver registered during the test.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
    }

    @After
    public void stopCheckingReceiverFlags() {
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    @Test(timeout = 60000)
    public void detectsSerialSatWithPermissionEthernetSatAndNoDevice() throws Exception {
        DetectarSAT nenhum = new DetectarSAT(context);
        assertEquals(DetectarSAT.TipoSAT.Falha, nenhum.tipoSAT);

        UsbDevice ethernet = ShadowSatUsbConnection.dispositivo(0xA492);
        usb.addOrUpdateUsbDevice(ethernet, true);
        assertEquals(DetectarSAT.TipoSAT.Ethernet, new DetectarSAT(context).tipoSAT);
        // Removed so the next detection sees only the serial device.
        usb.removeUsbDevice(ethernet);

        usb.addOrUpdateUsbDevice(ShadowSatUsbConnection.dispositivo(0xA4A7), true);
        DetectarSAT serial = new DetectarSAT(context);
        assertEquals(DetectarSAT.TipoSAT.Serial, serial.tipoSAT);
        // Init_DLL returns 1 once a serial SAT has been found.
        assertEquals(1, serial.Init_DLL());
    }

    @Test(timeout = 60000)
    public void withoutPermissionAsksForItAndGivesUpAfterTheWait() throws Exception {
        // The device is present, but permission is not granted.
        usb.addOrUpdateUsbDevice(ShadowSatUsbConnection.dispositivo(0xA4A7), false);
        DetectarSAT sat = new DetectarSAT(context);
        assertEquals(DetectarSAT.TipoSAT.Falha, sat.tipoSAT);

        // the request the system answers: mutable (it adds the device and the grant) and for this app only
        PendingIntent pedido = PendingIntent.getBroadcast(context, 0,
                new Intent("com.android.example.USB_PERMISSION").setPackage(context.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull(pedido);
        assertTrue((shadowOf(pedido).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
    }
}
