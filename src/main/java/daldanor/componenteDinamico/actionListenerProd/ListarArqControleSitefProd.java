package daldanor.componenteDinamico.actionListenerProd;

import android.view.View;

import daldanor.componenteDinamico.helperProd.DialogHelperProd;

import br.com.daldanor.pdvmidware.AppBootStrap;

import com.google.common.io.Files;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class ListarArqControleSitefProd {
    private final DialogHelperProd dialogHelper;

    public ListarArqControleSitefProd(DialogHelperProd dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    public View.OnClickListener listarArquivos(File file) {
        return view -> {
            // Verifica se a variável file não é nula e possui arquivos
            if (file != null && file.listFiles() != null && Objects.requireNonNull(file.listFiles()).length != 0) {
                // Only the first entry is shown. listFiles gives no guaranteed order, so which
                // file appears first may vary.
                File firstFile = Objects.requireNonNull(file.listFiles())[0];
                StringBuilder content = new StringBuilder("Arquivo: " + firstFile.getName() + "\n\n");

                // Lê o conteúdo do arquivo
                try {
                    content.append("Conteúdo: ");
                    for (String line : Files.readLines(firstFile, StandardCharsets.UTF_8))
                        content.append(line);
                } catch (Exception e) {
                    AppBootStrap.getInstance().logErro("", e);
                    content.append("\nErro ao ler o arquivo.");
                }

                // Texto do botão que exclui o arquivo
                String textoBotaoNeutro = "Excluir arquivo " + firstFile.getName();

                // Ação a ser executada ao clicar no botão de exclusão
                Runnable aoClicarNeutro = () -> {
                    boolean excluido = firstFile.delete();

                    // Se o arquivo não foi excluído, exibe uma mensagem de erro
                    if (!excluido || firstFile.exists())
                        dialogHelper.mostraMensagem("Problema ao excluir o arquivo " + firstFile.getName());
                };

                // Mostra o conteúdo com a opção de excluir o arquivo
                dialogHelper.mostraFormulario(content.toString(), null, "OK", null, null, null, textoBotaoNeutro, aoClicarNeutro);
            } else dialogHelper.mostraMensagem("Nenhum arquivo encontrado para visualização.");
        };
    }
}
