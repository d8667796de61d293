/*
 * Uploads crash dump files found on the device and reports the outcome. On click it shows a
 * loading dialog, then a worker thread walks the chosen folder and sends each .dmp file through
 * AppBootStrap.uploadDmp. Sent and failed names go into two builders, and at the end the thread
 * dismisses the loading dialog and shows a summary.
 */
package daldanor.componenteDinamico.actionListenerProd;

import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import daldanor.componenteDinamico.helperProd.DialogHelperProd;

import br.com.daldanor.pdvmidware.AppBootStrap;

import java.io.File;
import java.util.Objects;

public class UploadDmpProd {
    private final DialogHelperProd dialogHelper;

    public UploadDmpProd(DialogHelperProd dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    public View.OnClickListener enviaArquivosDmp() {
        return v -> {
            StringBuilder custErrosEnvio = new StringBuilder();
            StringBuilder custArqEnviados = new StringBuilder();
            AlertDialog dialogCarregando = dialogHelper.mostraCarregando("Aguarde enviando os arquivos para o servidor...");
            new Thread(() -> {
                try {
                // Devices whose manufacturer contains CLOVER in any case are scanned at the
                // external storage root, and others at the app files directory; a null listing
                // makes requireNonNull throw, and the catch below turns that into an error line.
                for (File dmp : Objects.requireNonNull((AppBootStrap.getInstance().getFabricanteDispositivo().toUpperCase().contains("CLOVER") ? Environment.getExternalStorageDirectory() : AppBootStrap.getInstance().getAppContext().getFilesDir()).listFiles())) {
                    // Matches .dmp anywhere in the full path, so a file named crash.dmp.old counts
                    // as well.
                    if (dmp.isFile() && dmp.toString().contains(".dmp")) {
                        if (!AppBootStrap.getInstance().uploadDmp(dmp, dmp.getName())) {
                            custErrosEnvio.append(dmp.getName()).append("\n");
                        } else {
                            custArqEnviados.append(dmp.getName()).append("\n");
                        }
                    }
                }
                } catch (Exception e) {
                    // An exception ends the loop, so files after the failing one are not tried and
                    // only the exception message is recorded.
                    custErrosEnvio.append(e.getMessage()).append("\n");
                }
                dialogCarregando.dismiss();
                String msg;
                // A single failure is enough to show only the error list, and the names that did
                // upload are then left out.
                if (custErrosEnvio.length() > 0) {
                    msg = "Erro ao enviar o(s) arquivo(s) para o servidor:\n" + custErrosEnvio;
                } else {
                    msg = "Arquivos enviado com sucesso:\n" + custArqEnviados;
                }
                dialogHelper.mostraMensagem(msg);
            }).start();
        };
    }
}
