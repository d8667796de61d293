/*
 * Offers to send the app's movement database files to the server. After a confirmation, a
 * selection dialog lists the app databases whose names exclude pdvcad, pdvmov and journal, then
 * uploads the chosen one or all of them through AppBootStrap.uploadDbMov on a background thread.
 * Results come back through runOnUiThread, where the loading dialog is dismissed and the summary
 * is shown.
 */
package daldanor.componenteDinamico.actionListenerProd;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import daldanor.componenteDinamico.helperProd.DialogHelperProd;

import br.com.daldanor.pdvmidware.AppBootStrap;

import java.util.ArrayList;

public class ExtrairMovPdvProd {
    /**
     * Name chosen in the selection dialog; it stays set across later openings of the dialog until
     * it is replaced.
     */
    private String itemSelecionado;
    private final Activity contexto;
    private final DialogHelperProd dialogHelper;

    public ExtrairMovPdvProd(Activity contexto, DialogHelperProd dialogHelper) {
        this.contexto = contexto;
        this.dialogHelper = dialogHelper;
    }

    public View.OnClickListener envioMovPdv() {
        return v -> dialogHelper.mostraDecisao("Deseja enviar os arquivos de movimento para o servidor?",
                "Enviar", this::mostrarSelecaoMovimentos,
                "Cancelar", null);
    }

    private String[] listaDBMovimento() {
        ArrayList<String> names = new ArrayList<>();
        String[] infoApp = contexto.getApplicationContext().databaseList();

        for (String nome : infoApp) {
            // pdvcad and pdvmov are compared case-insensitively and journal case-sensitively; for
            // example, "PDVMOV_01.db" and "x.db-journal" are excluded, while "mov_01.db" is kept.
            if (!nome.toLowerCase().contains("pdvcad") && !nome.toLowerCase().contains("pdvmov") && !nome.contains("journal"))
                names.add(nome);
        }

        return names.toArray(new String[0]);
    }

    private void mostrarSelecaoMovimentos() {
        dialogHelper.mostraSelecao(listaDBMovimento(), opcao -> itemSelecionado = opcao,
                "Enviar Selecionado", this::enviarItemSelecionado,
                "Todos", this::enviarTodosArqMovServidor,
                "Cancelar", null);
    }

    private void enviarTodosArqMovServidor() {
        String[] names = listaDBMovimento();
        StringBuilder erros = new StringBuilder();
        StringBuilder sucessos = new StringBuilder();

        AlertDialog dialog = dialogHelper.mostraCarregando("Aguarde enviando os arquivos para o servidor...");
        new Thread(() -> {
            for (String arquivo : names) {
                try {
                    boolean upload = AppBootStrap.getInstance().uploadDbMov(arquivo);
                    if (!upload) {
                        erros.append(arquivo);
                        erros.append("\n");
                    } else {
                        sucessos.append(arquivo);
                        sucessos.append("\n");
                    }
                } catch(Exception e) {
                    erros.append(arquivo);
                    erros.append(" - ");
                    erros.append(e.getMessage());
                    erros.append("\n");
                }
            }
            // Any single error replaces the whole message with the error list, so successes are
            // not shown in that case.
            String mensagem = !erros.toString().isEmpty() ? "Erro ao enviar os arquivos para o servidor:\n" + erros : "Arquivos enviados com sucesso:\n" + sucessos;

            contexto.runOnUiThread(() -> {
                dialog.dismiss();
                dialogHelper.mostraMensagem(mensagem);
            });
        }).start();
    }

    private void enviarItemSelecionado() {
        // If nothing has been picked yet, a toast is shown instead of starting an upload.
        if (itemSelecionado == null || itemSelecionado.isEmpty()) {
            Toast.makeText(contexto, "Selecione um arquivo para enviar", Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog dialog = dialogHelper.mostraCarregando("Aguarde enviando o arquivo para o servidor...");
        new Thread(() -> {
            String msgResp = !AppBootStrap.getInstance().uploadDbMov(itemSelecionado) ? "Erro ao enviar o arquivo " + itemSelecionado + " para o servidor" : "Arquivo " + itemSelecionado + " enviado com sucesso";

            contexto.runOnUiThread(() -> {
                dialog.dismiss();
                dialogHelper.mostraMensagem(msgResp);
            });
        }).start();
    }
}
