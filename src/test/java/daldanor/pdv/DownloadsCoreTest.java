/*
 * Checks the file downloads made during LojaDeTeste's start-up from its server. Files added with
 * adicionaSitef land in the sitef folder under the dex directory: the .so at its listed subpath
 * and the .ini at the folder's root. Files added with adicionaBiblioteca land directly in the
 * native library directory. Each set also gets a manifest, md5LibsSitef or md5Bibliotecas, with
 * one md5|name|path line per file in the order the server lists them. A second start must fetch
 * newly added files, even one whose bytes equal an existing file, and leave the earlier files
 * intact.
 */
package daldanor.pdv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import daldanor.servidor.ServidorLoja;

import br.com.daldanor.pdvmidware.AppBootStrap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The Sitef and native library downloads the core asks for at start-up. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsCoreTest {

    private static final byte[] CLISITEF = "ELF clisitef".getBytes(StandardCharsets.UTF_8);
    private static final byte[] INI = "[CliSiTef]\nPorta=4096\n".getBytes(StandardCharsets.UTF_8);
    private static final byte[] LEITOR = "ELF leitor".getBytes(StandardCharsets.UTF_8);

    @Rule
    public final LojaDeTeste loja = new LojaDeTeste();

    @Before
    public void prepara() throws Exception {
        // Sets sitef to true in the server's load data, next to the files listed below.
        loja.servidor.getCarga().addProperty("sitef", true);
        // Arguments: name, version, path and content; the path becomes the manifest's third
        // column.
        loja.servidor.adicionaSitef("libclisitef.so", "7.0", "libs/arm64-v8a", CLISITEF);
        loja.servidor.adicionaSitef("CliSiTef.ini", "7.0", "config", INI);
        loja.servidor.adicionaBiblioteca("libleitor.so", "1.2", "android/arm64-v8a", LEITOR);
    }

    private static File sitef(String nome) {
        return new File(AppBootStrap.getInstance().getDirDex() + File.separator + "sitef", nome);
    }

    private static File biblioteca(String nome) {
        return new File(AppBootStrap.getInstance().getNativeLibs(), nome);
    }

    private static String texto(File arquivo) throws IOException {
        return new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8);
    }

    @Test(timeout = 120_000)
    public void arquivosListadosVaoParaSuasPastasComSeusMd5() throws Exception {
        loja.inicia();

        assertArrayEquals(CLISITEF, Files.readAllBytes(sitef("libs/arm64-v8a/libclisitef.so").toPath()));
        assertArrayEquals(INI, Files.readAllBytes(sitef("CliSiTef.ini").toPath()));
        assertArrayEquals(LEITOR, Files.readAllBytes(biblioteca("libleitor.so").toPath()));
        // Manifest lines follow the order the files were added on the server, each md5 taken over
        // the exact bytes served.
        assertEquals(ServidorLoja.md5(CLISITEF) + "|libclisitef.so|libs/arm64-v8a\n"
                + ServidorLoja.md5(INI) + "|CliSiTef.ini|config\n", texto(sitef("md5LibsSitef")));
        assertEquals(ServidorLoja.md5(LEITOR) + "|libleitor.so|android/arm64-v8a\n", texto(biblioteca("md5Bibliotecas")));
    }

    @Test(timeout = 120_000)
    public void arquivoSemAtualizacaoFicaComoEstava() throws Exception {
        loja.inicia();
        byte[] impressora = "ELF impressora".getBytes(StandardCharsets.UTF_8);
        loja.servidor.adicionaSitef("libimpressora.so", "7.1", "libs/arm64-v8a", impressora);
        loja.servidor.adicionaBiblioteca("libbalanca.so", "1.0", "android/arm64-v8a", impressora);

        // Second start: the two newly added files are fetched, and the earlier ones must still
        // hold their original bytes.
        loja.inicia();

        assertArrayEquals(CLISITEF, Files.readAllBytes(sitef("libs/arm64-v8a/libclisitef.so").toPath()));
        assertArrayEquals(INI, Files.readAllBytes(sitef("CliSiTef.ini").toPath()));
        assertArrayEquals(impressora, Files.readAllBytes(sitef("libs/arm64-v8a/libimpressora.so").toPath()));
        assertArrayEquals(LEITOR, Files.readAllBytes(biblioteca("libleitor.so").toPath()));
        assertArrayEquals(impressora, Files.readAllBytes(biblioteca("libbalanca.so").toPath()));
    }

    @Test(timeout = 120_000)
    public void arquivoNovoIgualAoAnteriorTambemEBaixado() throws Exception {
        loja.inicia();
        // Same bytes, and so the same md5, as CliSiTef.ini under a new name; it must still be
        // downloaded and get its own manifest line.
        loja.servidor.adicionaSitef("CliSiTef2.ini", "7.0", "config", INI);

        loja.inicia();

        assertArrayEquals(INI, Files.readAllBytes(sitef("CliSiTef2.ini").toPath()));
        assertEquals(ServidorLoja.md5(CLISITEF) + "|libclisitef.so|libs/arm64-v8a\n"
                + ServidorLoja.md5(INI) + "|CliSiTef.ini|config\n"
                + ServidorLoja.md5(INI) + "|CliSiTef2.ini|config\n", texto(sitef("md5LibsSitef")));
    }
}
