/*
 * Drives SAT commands through Java_DLLSAT against a simulated USB device registered on
 * Robolectric's UsbManager shadow, with ShadowSatUsbConnection answering the bytes the drivers
 * send. The id passed to ShadowSatUsbConnection.dispositivo decides which driver the Java_DLLSAT
 * constructor picks, serial or ethernet, and either one must answer an activation. A serial
 * instance built before any device exists returns an empty reply, then works on its next command
 * once the device is added. The last test uses UsbPrinterPort directly: a length-prefixed frame
 * goes out, and a six-digit length header and a body come back.
 */
package br.com.norlatia.satlib;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import br.com.norlatia.satlib.libethernet.DLLSATEthernet;
import br.com.norlatia.satlib.libserial.DLLSATSERIAL;
import br.com.norlatia.satlib.libserial.SATClassDriver;
import br.com.norlatia.satlib.libserial.UsbPrinterPort;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * SAT commands through Java_DLLSAT and the USB byte transport under them. Every test that loads
 * the native stand-ins is in this class, so they load in one Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowSatUsbConnection.class)
public class SatComandoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

    @Test(timeout = 60000)
    public void serialSatAnswersThroughTheUsbTransport() {
        // The second argument grants USB permission for the device, so the driver can open it.
        shadowOf(manager).addOrUpdateUsbDevice(ShadowSatUsbConnection.dispositivo(0xA4A7), true);
        Java_DLLSAT sat = new Java_DLLSAT(context);
        assertTrue(sat.sat instanceof DLLSATSERIAL);
        // The reply is pipe-separated: the session number passed in (7) comes first, then code
        // 04000 and the message; only this prefix is checked.
        assertTrue(sat.AtivarSAT(7, 1, "12345678", "11222333000181", 35).startsWith("7|04000|Ativado corretamente|||"));
    }

    @Test(timeout = 60000)
    public void ethernetSatOnUsbUsesTheEthernetDriver() {
        shadowOf(manager).addOrUpdateUsbDevice(ShadowSatUsbConnection.dispositivo(0xA492), true);
        Java_DLLSAT sat = new Java_DLLSAT(context);
        assertTrue(sat.sat instanceof DLLSATEthernet);
        assertTrue(sat.AtivarSAT(8, 1, "12345678", "11222333000181", 35).startsWith("8|04000|Ativado corretamente|||"));
    }

    @Test(timeout = 60000)
    public void serialWithoutPortAnswersNothingAndTheNextCommandOpensIt() {
        Java_DLLSAT sat = Java_DLLSAT.FactoryDLLSATSerial(context);
        // No device is registered yet, so the command finds no port and yields an empty string
        // rather than throwing; the same instance must then find the port by itself on the next
        // call.
        assertEquals("", sat.ConsultarSAT(1));

        shadowOf(manager).addOrUpdateUsbDevice(ShadowSatUsbConnection.dispositivo(0xA4A7), true);
        assertEquals("2|08000|SAT em operação||", sat.ConsultarSAT(2));
    }

    @Test(timeout = 60000)
    public void portWritesAFrameAndReadsTheReplyInParts() throws IOException {
        UsbDevice device = ShadowSatUsbConnection.dispositivo(0xA4A7);
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        UsbPrinterPort port = new SATClassDriver(device).getPorts().get(0);
        UsbDeviceConnection connection = manager.openDevice(device);
        port.open(connection);
        try {
            // A second open on a port that is already open must throw IOException.
            port.open(connection);
            fail("opened twice");
        } catch (IOException expected) {
        }

        // Frame layout: six ASCII digits giving the length of the rest, here 000014 for the 14
        // characters of ConsultarSAT|5.
        byte[] frame = "000014ConsultarSAT|5".getBytes(US_ASCII);
        assertEquals(frame.length, port.write(frame, 2000));
        byte[] header = new byte[6];
        assertEquals(6, port.read(header, 6));
        // The reply's size comes from its own six-digit header, parsed as a decimal number.
        byte[] reply = new byte[Integer.parseInt(new String(header, US_ASCII))];
        assertEquals(reply.length, port.read(reply, reply.length));
        // The body is decoded as UTF-8 because the message holds multi-byte characters, so the
        // header counts bytes, not characters.
        assertEquals("5|08000|SAT em operação||", new String(reply, UTF_8));
        // Once the whole reply is consumed, a further read returns 0 rather than blocking or
        // throwing.
        assertEquals(0, port.read(header, 6));
        port.close();
    }
}
