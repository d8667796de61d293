/*
 * Runs under Robolectric with ShadowSatUsbConnection shadowing the USB connection, and main hands
 * the class name to JUnitCore.main. The test adds the device from
 * ShadowSatUsbConnection.dispositivo to the shadow UsbManager, already granted through the true
 * argument. This happens before Java_DLLSAT is created, so that detection can find the device. The
 * four calls use session numbers 1 to 4, and each prints what the call returns.
 */
package br.com.norlatia.satlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Puts a serial SAT on Robolectric's USB, lets Java_DLLSAT detect it and runs a few SAT commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowSatUsbConnection.class)
public class SatExemplo {

    public static void main(String[] args) {
        JUnitCore.main(SatExemplo.class.getName());
    }

    @Test
    public void exemplo() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE))
                .addOrUpdateUsbDevice(ShadowSatUsbConnection.dispositivo(0xA4A7), true);

        Java_DLLSAT sat = new Java_DLLSAT(context);
        System.out.println(sat.AtivarSAT(1, 1, "12345678", "11222333000181", 35));
        System.out.println(sat.ConsultarSAT(2));
        System.out.println(sat.EnviarDadosVenda(3, "12345678", "<CFe><infCFe versaoDadosEnt=\"0.07\"><det nItem=\"1\">"
                + "<prod><xProd>Cafe</xProd><qCom>2.0000</qCom><vUnCom>3.50</vUnCom></prod></det></infCFe></CFe>"));
        System.out.println(sat.ConsultarStatusOperacional(4, "12345678"));
    }
}
