/*
 * Lists the files under the sitef folder inside the dex directory, and offers to wipe that folder
 * or the ChavesCliSiTef folder in the app data directory. The click listener checks that the
 * folder exists and builds the listing with the recursive listaArquivosSitef. It then shows one
 * dialog whose delete buttons appear only when there is something to delete. Each delete goes
 * through dialogExcluirDiretorio, which asks for confirmation, empties the tree with
 * excluiDiretorio and then removes the top folder.
 */
package daldanor.componenteDinamico.actionListenerProd;

import android.view.View;

import daldanor.componenteDinamico.helperProd.DialogHelperProd;

import br.com.daldanor.pdvmidware.AppBootStrap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListarLibsSitefProd {
    private final DialogHelperProd dialogHelper;

    public ListarLibsSitefProd(DialogHelperProd dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    public View.OnClickListener listarLibsSitef() {
        return v -> {
            // Both paths are rebuilt on every click, so the current dex directory and data dir are
            // used each time.
            String dirSitef = AppBootStrap.getInstance().getDirDex() + File.separator + "sitef";
            File dirChave = new File(AppBootStrap.getInstance().getAppContext().getApplicationInfo().dataDir, "ChavesCliSiTef");
            File diretorioSitef = new File(dirSitef);

            if (!diretorioSitef.exists()) {
                dialogHelper.mostraMensagem("Diretório do sitef não encontrado com suas libs!");
                return;
            }

            List<String> arquivosSitef = listaArquivosSitef(dirSitef);
            String strArquivosSitef = "";
            // Each name gets a leading newline, so an empty list leaves the string empty, and that
            // emptiness decides both the message and whether the libs delete button appears.
            for (String file : arquivosSitef) strArquivosSitef += "\n" + file;
            String mensagem = strArquivosSitef.isEmpty() ? "Nenhum arquivo do Sitef encontrado!" : "Lista de arquivos do Sitef" + strArquivosSitef;

            // listFiles returns null when the key folder is missing or is not a directory; the key
            // button is offered only when the folder holds at least one entry.
            String labelChave = dirChave.listFiles() != null && Objects.requireNonNull(dirChave.listFiles()).length > 0 ? "Excluir Chave SITEF" : null;
            Runnable acaoChave = labelChave != null ? () -> dialogExcluirDiretorio(dirChave.getAbsolutePath()) : null;
            String labelLibs = !strArquivosSitef.isEmpty() ? "Excluir arquivos SITEF" : null;
            Runnable acaoLibs = labelLibs != null ? () -> dialogExcluirDiretorio(dirSitef) : null;
            // OK closes without an action, and the libs and key actions take the negative and
            // neutral slots; a null label in either slot leaves that button out.
            dialogHelper.mostraFormulario(mensagem, null, "OK", null, labelLibs, acaoLibs, labelChave, acaoChave);
        };
    }

    private void dialogExcluirDiretorio(String diretorio) {
        dialogHelper.mostraDecisao("Deseja realmente excluir todos os arquivos?", "Sim", () -> {
                    excluiDiretorio(diretorio);
                    // The folder itself is removed only after excluiDiretorio has emptied it,
                    // because File.delete fails on a non-empty directory.
                    new File(diretorio).delete();
                }
                , "Não", null);
    }

    /**
     * Walks the tree depth-first and prefixes each file with its immediate parent folder, unless
     * that parent is named sitef; for example, sitef/a.so gives a.so and sitef/x/y/b.so gives
     * y/b.so.
     */
    private List<String> listaArquivosSitef(String dirSitef) {
        List<String> arquivosSitef = new ArrayList<>();
        File diretorio = new File(dirSitef);
        if (diretorio.exists() && diretorio.listFiles() != null) {
            for (File file : Objects.requireNonNull(diretorio.listFiles())) {
                if (file.isDirectory())
                    arquivosSitef.addAll(listaArquivosSitef(file.getAbsolutePath()));
                else {
                    String nomeDiretorio = Objects.requireNonNull(file.getParentFile()).getName();
                    String prefixo = nomeDiretorio.equals("sitef") ? "" : nomeDiretorio + File.separator;
                    arquivosSitef.add(prefixo + file.getName());
                }
            }
        }
        return arquivosSitef;
    }

    private void excluiDiretorio(String dirSitef) {
        File diretorio = new File(dirSitef);
        if (!diretorio.exists() || diretorio.listFiles() == null)
            return;
        for (File file : Objects.requireNonNull(diretorio.listFiles())) {
            if (file.isDirectory()) {
                excluiDiretorio(file.getAbsolutePath());
                // Subfolders are emptied before their own delete, because a directory must be
                // empty to be removed.
                file.delete();
            } else
                file.delete();
        }
    }
}
