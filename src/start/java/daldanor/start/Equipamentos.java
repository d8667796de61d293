package daldanor.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import daldanor.servidor.ServidorLoja;

import org.joda.time.LocalDate;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * What a store's PDV has around it, so that the configuration screen shows each of its buttons: a
 * USB-serial device (the SAT) and a paired Bluetooth printer (Robolectric's USB and Bluetooth
 * shadows), Sitef and an e-mail address in the store server stand-in's load, with one Sitef file,
 * and what the SAT and Sitef libraries and an earlier day leave in the app's folders (today's SAT
 * response, a Sitef control file, a Sitef dump, a movement database).
 */
public class Equipamentos {

    public static final String SAT_DE_HOJE = "AD0000000000" + LocalDate.now().toString("ddMMyyyy") + ".xml";

    public static void prepara(ServidorLoja servidor) throws IOException {
        servidor.getCarga().addProperty("sitef", true);
        servidor.getCarga().addProperty("email", "loja@daldanor.example");
        servidor.adicionaSitef("CliSiTef.ini", "1", "sitef", "[CliSiTef]".getBytes(StandardCharsets.UTF_8));

        Application app = RuntimeEnvironment.getApplication();
        UsbInterface cdc = new UsbInterface(0, 0, "cdc", UsbConstants.USB_CLASS_COMM, 2, 1);
        UsbInterface dados = new UsbInterface(1, 0, "dados", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        UsbConfiguration usb = new UsbConfiguration(1, "serial", 0, 50);
        usb.setInterfaces(new UsbInterface[]{cdc, dados});
        IUsbSerialReader serie = new IUsbSerialReader.Stub() {
            public String getSerial(String pacote) {
                return "1";
            }
        };
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(
                new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0525, 0xa4a7, 0, 0, 0, "Norlatia", "SAT serial", "1.0",
                        new UsbConfiguration[]{usb}, "1", false, false, false, false, false).build(serie), true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice impressora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(impressora).setName("Impressora");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impressora));

        File arquivos = app.getFilesDir();
        escreve(new File(arquivos, "satresponse"), SAT_DE_HOJE, "<CFe/>");
        escreve(new File(arquivos, "tef"), "ctrl.txt", "controle");
        escreve(arquivos, "erro.dmp", "dump");
        app.openOrCreateDatabase("movimento_anterior.db", Context.MODE_PRIVATE, null).close();
    }

    public static File escreve(File pasta, String nome, String conteudo) throws IOException {
        pasta.mkdirs();
        File arquivo = new File(pasta, nome);
        Files.write(arquivo.toPath(), conteudo.getBytes(StandardCharsets.UTF_8));
        return arquivo;
    }
}
