/*
 * Builds a click listener that asks the AppBootStrap singleton to list Bluetooth devices, unless
 * the device looks like an emulator, in which case it shows a message instead. The emulator test
 * is a heuristic over android.os.Build strings and is re-evaluated on every click.
 */
package daldanor.componenteDinamico.actionListenerProd;

import android.os.Build;
import android.view.View;

import daldanor.componenteDinamico.helperProd.DialogHelperProd;

import br.com.daldanor.pdvmidware.AppBootStrap;

public class ConexaoBluetoothProd {

    private final DialogHelperProd dialogHelper;

    public ConexaoBluetoothProd(DialogHelperProd dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    public View.OnClickListener buscaDispositivosBluetooth() {
        return v -> {
            // The check runs before any Bluetooth call, so on an emulator listaDispBluetooth is
            // never reached.
            if (isRunningOnEmulator()) {
                dialogHelper.mostraMensagem("Bluetooth não está disponível em emuladores.");
                return;
            }
            AppBootStrap.getInstance().listaDispBluetooth();
        };
    }

    private boolean isRunningOnEmulator() {
        String fingerprint = Build.FINGERPRINT;
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String product = Build.PRODUCT;

        // Any single match counts as an emulator, except that brand and device must both start
        // with "generic" for that pair to count.
        return (fingerprint.startsWith("generic")
                || fingerprint.contains("emulator")
                || fingerprint.contains("sdk_gphone")
                || model.contains("Emulator")
                || model.contains("Android SDK built for x86")
                || manufacturer.contains("Genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || "google_sdk".equals(product));
    }
}
