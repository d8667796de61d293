/*
 * Returns a click listener that shows a loading dialog, calls AppBootStrap.testaEmail on a new
 * thread, and turns the pipe-separated result into a message, which is shown before the loading
 * dialog is dismissed.
 */
package daldanor.componenteDinamico.actionListenerProd;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import daldanor.componenteDinamico.helperProd.DialogHelperProd;

import br.com.daldanor.pdvmidware.AppBootStrap;

public class EnvioEmailTesteProd {
    private final Activity contexto;
    private final DialogHelperProd dialogHelper;

    public EnvioEmailTesteProd(Activity contexto, DialogHelperProd dialogHelper) {
        this.dialogHelper = dialogHelper;
        this.contexto = contexto;
    }

    public View.OnClickListener envioTeste() {
        return evento -> {
            AlertDialog dialog = dialogHelper.mostraCarregando("Aguarde enviando email de teste...");
            new Thread(() -> {
                String erro;
                try {
                    erro = AppBootStrap.getInstance().testaEmail();
                } catch (Exception e) {
                    // A thrown exception is reshaped into the same "erro|text" form as a returned
                    // failure, so a single parsing path handles both.
                    erro = "erro|" + e.getMessage();
                }
                String[] erroMgs = erro.split("\\|");
                // Example: "erro|timeout" gives "Erro ao realizar o envio para o email: timeout",
                // "ok|Enviado" gives "Enviado", and a result without a pipe gives an empty
                // message.
                String mensagem = (erroMgs.length > 1 && erroMgs[0].equals("erro")) ? "Erro ao realizar o envio para o email: " + erroMgs[1] : (erroMgs.length > 1 ? erroMgs[1] : "");
                dialogHelper.mostraMensagem(mensagem);
                dialog.dismiss();
            }).start();
        };
    }
}
