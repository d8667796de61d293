/*
 * Drives a chain of dialogs for sending the PDV log files under the app's logs directory to the
 * server, either all of them, one chosen folder, or one chosen file, which can also be opened in a
 * viewer activity. The choices are kept in pastaSelecionada and arquivoSelecionado between
 * dialogs, so a folder must be picked before its file list can open. Each upload goes through
 * AppBootStrap.enviaLogServidor on its own thread while a loading dialog is shown, and the outcome
 * is reported with a message.
 */
package daldanor.componenteDinamico.actionListenerProd;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import daldanor.componenteDinamico.helperProd.DialogHelperProd;

import br.com.daldanor.pdvmidware.AppBootStrap;

import java.io.File;

public class EnvioLogsPdvProd {
    /**
     * Folder picked in the folder dialog; the file list, the folder send and the single-file send
     * all depend on it.
     */
    private File pastaSelecionada;
    /**
     * File picked in the file dialog; listaArquivos clears it when it no longer belongs to
     * pastaSelecionada.
     */
    private File arquivoSelecionado;

    private final DialogHelperProd dialogHelperProd;

    private final Activity activity;

    public EnvioLogsPdvProd(Activity activity) {
        this.activity = activity;
        this.dialogHelperProd = new DialogHelperProd(activity);
    }

    public void envioLogsPdvServidorProd() {
        dialogHelperProd.mostraFormulario("Deseja enviar os arquivos de log para o servidor?",
                null,
                "Selecionar pasta", this::listaPastas,
                "Todos", this::enviarTodosLogs,
                "Cancelar", null);
    }

    private void enviarTodosLogs() {
        AlertDialog dialog = dialogHelperProd.mostraCarregando("Aguarde enviando os arquivos para o servidor...");
        new Thread(() -> {
            // A null argument is passed for the send-all case, whereas enviarPastaSelecionada
            // passes the chosen folder.
            if (!AppBootStrap.getInstance().enviaLogServidor(null))
                dialogHelperProd.mostraMensagem("Erro ao enviar os arquivos para o servidor");
            else dialogHelperProd.mostraMensagem("Enviado tudo com sucesso");

            dialog.dismiss();
        }).start();
    }

    private void listaPastas() {
        File appBasePath = new File(AppBootStrap.getInstance().getFileDir() + File.separator + "logs");

        // listFiles returns null when the logs path is missing or is not a directory; that case is
        // handled the same way as an empty list.
        File[] pastas = appBasePath.listFiles();

        if (pastas == null || pastas.length == 0) {
            Toast.makeText(activity, "Nenhuma pasta de logs encontrada", Toast.LENGTH_LONG).show();
            return;
        }
        String[] nomesPastas = new String[pastas.length];
        for (int i = 0; i < pastas.length; i++)
            nomesPastas[i] = pastas[i].getName();

        // The selection callback only records the folder by matching its name; the actions run
        // from the dialog buttons, each of which checks that a folder was picked.
        dialogHelperProd.mostraSelecao(nomesPastas, nomePasta -> {
            for (File pasta : pastas) {
                if (pasta.getName().equals(nomePasta)) {
                    pastaSelecionada = pasta;
                    break;
                }
            }
        }, "Confirmar", this::enviarPastaSelecionada,
                "Selecionar arquivo", () -> {
                    if (pastaSelecionada == null) Toast.makeText(activity, "Selecione uma pasta para listar os arquivos", Toast.LENGTH_LONG).show();
                    else listaArquivos();
                }, "Cancelar", null);
    }

    private void enviarPastaSelecionada() {
        if (pastaSelecionada == null) {
            Toast.makeText(activity, "Selecione uma pasta para enviar os arquivos", Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog dialog = dialogHelperProd.mostraCarregando("Aguarde enviando os arquivos para o servidor...");
        new Thread(() -> {
            if (!AppBootStrap.getInstance().enviaLogServidor(pastaSelecionada))
                dialogHelperProd.mostraMensagem("Erro ao enviar a pasta " + pastaSelecionada.getName() + " para o servidor");
            else dialogHelperProd.mostraMensagem("Pasta " + pastaSelecionada.getName() + " enviada com sucesso");

            dialog.dismiss();
        }).start();
    }

    private void listaArquivos() {
        // Only reached with pastaSelecionada set. A file kept from another folder would let
        // "Enviar/Exibir" act on a file outside the folder being shown, so it is dropped.
        if (arquivoSelecionado != null && !pastaSelecionada.equals(arquivoSelecionado.getParentFile()))
            arquivoSelecionado = null;
        File[] arquivos = pastaSelecionada.listFiles();
        if (arquivos == null || arquivos.length == 0) {
            Toast.makeText(activity, "Nenhum arquivo encontrado nesta pasta", Toast.LENGTH_LONG).show();
            return;
        }

        String[] nomesArquivos = new String[arquivos.length];
        for (int i = 0; i < arquivos.length; i++)
            nomesArquivos[i] = arquivos[i].getName();

        // As with folders, a file chosen in an earlier visit to the same folder stays in
        // arquivoSelecionado until another is picked.
        dialogHelperProd.mostraSelecao(nomesArquivos, nomeArquivo -> {
            for (File arquivo : arquivos) {
                if (arquivo.getName().equals(nomeArquivo)) {
                    arquivoSelecionado = arquivo;
                    break;
                }
            }
        }, "Enviar todos", this::enviarPastaSelecionada,
                "Enviar/Exibir", () -> {
                    if (arquivoSelecionado == null) Toast.makeText(activity, "Selecione um arquivo para enviar", Toast.LENGTH_LONG).show();
                    else mostrarDialogoExibirOuEnviarArquivo();
                }, "Cancelar", null);
    }

    private void mostrarDialogoExibirOuEnviarArquivo() {
        dialogHelperProd.mostraFormulario(arquivoSelecionado.getName(), null,
                "Exibir", this::abrirArquivo,
                "Enviar", this::enviarArquivoSelecionado,
                "Cancelar", null);
    }

    private void abrirArquivo() {
        try {
            // The viewer activity is looked up by name at run time; if it is absent or is not an
            // Activity, the ClassNotFoundException is only logged and nothing opens.
            Class<?> classe = Class.forName("daldanor.activity.ActivityDaldanorExibeLog");

            if (!Activity.class.isAssignableFrom(classe))
                throw new ClassNotFoundException("Classe encontrada não é uma Activity!");

            Intent intent = new Intent(activity, classe);
            intent.putExtra("arquivo", arquivoSelecionado.getAbsolutePath());
            activity.startActivity(intent);
        } catch (ClassNotFoundException e) { AppBootStrap.getInstance().logErro(null, e); }
    }

    private void enviarArquivoSelecionado() {
        AlertDialog dialog = dialogHelperProd.mostraCarregando("Aguarde enviando os arquivos para o servidor...");
        new Thread(() -> {
            // This three-argument form sends the folder name and the file name together with the
            // file itself.
            if (!AppBootStrap.getInstance().enviaLogServidor(pastaSelecionada.getName(), arquivoSelecionado.getName(), arquivoSelecionado))
                dialogHelperProd.mostraMensagem("Erro ao enviar o arquivo " + arquivoSelecionado.getName() + " para o servidor");
            else dialogHelperProd.mostraMensagem("Arquivo " + arquivoSelecionado.getName() + " enviado com sucesso");

            dialog.dismiss();
        }).start();
    }
}
