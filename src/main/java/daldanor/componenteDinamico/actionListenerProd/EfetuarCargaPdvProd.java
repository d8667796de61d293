/*
 * Provides a click listener that starts a new thread on each click to download this PDV's table
 * load through the AppBootStrap singleton, reporting success or the error text through the dialog
 * helper.
 */
package daldanor.componenteDinamico.actionListenerProd;

import android.app.Activity;
import android.view.View;

import daldanor.componenteDinamico.helperProd.DialogHelperProd;

import br.com.daldanor.pdvmidware.AppBootStrap;

public class EfetuarCargaPdvProd {
    private final Activity contexto;
    private final DialogHelperProd dialogHelper;

    public EfetuarCargaPdvProd(Activity contexto, DialogHelperProd dialogHelper) {
        this.dialogHelper = dialogHelper;
        this.contexto = contexto;
    }

    public View.OnClickListener forcarCarga() {
        return v -> new Thread(() -> {
            try {
                String servidor = AppBootStrap.getInstance().getServidor();
                // A null or empty server is turned into an exception so it reaches the same catch
                // block and shows as "Erro" followed by this text.
                if (servidor == null || servidor.isEmpty())
                    throw new Exception("Servidor não configurado.");

                AppBootStrap.getInstance().sincCargaTabela(AppBootStrap.getInstance().getGuidPdv());
                dialogHelper.mostraMensagem("Carga baixada com sucesso!");
            } catch (Throwable e) {
                dialogHelper.mostraMensagem("Erro\n" + e.getMessage());
            }
        }).start();
    }
}
