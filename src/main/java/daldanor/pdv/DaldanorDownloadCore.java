/*
 * Downloads the point-of-sale runtime parts from the configured server and installs them: a core
 * archive, two sets of native libraries listed by a server manifest, and an updater APK. Each
 * public method fills the static fields (temp path, destination path, streams, and the open, copy
 * and delete lambdas) and then calls downloadFile. With tmp null, downloadFile reads a text
 * manifest. Otherwise it streams bytes into the temp file, checks their MD5 against the server's
 * "md5" header and copies the file to the destination. Local hash files keep "md5|name|path"
 * lines; these are sent back with each request and rewritten after a changed file is installed.
 * Because this state is static, one download must finish before the next one is set up.
 */
package daldanor.pdv;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import daldanor.pdvmobile.R;

import br.com.daldanor.pdvmidware.AppBootStrap;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Instances hold only the directories, the server URL and the screen status object. Everything a
 * single download needs lives in static fields, which each public method resets before it calls
 * downloadFile.
 */
public class DaldanorDownloadCore {

    /**
     * Stream that downloadFile writes the response body into. The caller opens it on the temp file
     * or a Downloads entry, and downloadFile closes it after the transfer.
     */
    private static OutputStream fileOutputStream;
    /**
     * Stream that copyFile writes the verified file into. It is either opened beforehand
     * (bootstrap APK) or created by consummerCopyStrem from filePathDestino.
     */
    private static OutputStream fileCopyOutputStream;
    /**
     * Reads the temp file back, first for the MD5 and then, reopened, for copyFile. The finally
     * block of downloadFile closes it.
     */
    private static InputStream fileInputStream = null;
    /**
     * Reopens fileInputStream on a given file, so that hashing and copying each start at byte
     * zero.
     */
    private static ConsumerInterno<File> consummerInputStream;
    /**
     * Deletes the temp file or entry named by its argument after a wrong content type, a hash
     * mismatch or a finished copy.
     */
    private static ConsumerInterno<String> consummerDel;
    /**
     * When set, copyFile calls it to open fileCopyOutputStream on filePathDestino. It is left null
     * when that stream is opened beforehand.
     */
    private static ConsumerInterno<File> consummerCopyStrem;
    /**
     * Screen status object (compName, texto, erro) handed to AppBootStrap. setParamTela overwrites
     * its three properties in place.
     */
    private final JsonObject param = new JsonObject();
    /**
     * Component tag written as compName. Each public method sets it before its first status
     * update.
     */
    private String compInicial;
    /**
     * Path of the temp file. Null tells downloadFile to expect a text manifest instead of a
     * binary.
     */
    private static String tmp;
    /**
     * Where copyFile writes the verified download.
     */
    private static String filePathDestino;
    /**
     * Private folder that holds the temp files. It stays null when AppBootStrap reports no file
     * dir.
     */
    private File dorwnloadPrivateDir;
    private final File dirPathSitef;
    private final String baseUrl;
    /**
     * Message of the exception raised when a verified download fails and no local hash was sent.
     */
    private static final String msgErro = "Bibliotecas do pdv não encontrada, verifica a conexão com o servidor.";
    /**
     * Digit table for bytesToHexadecimal. Its upper-case letters set the case of every hash this
     * class produces.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Resolves dirPathSitef under the dex dir and creates the private download folder under the
     * app file dir when one is known, then stores the server base URL. mkdir creates only the last
     * level, so the file dir itself must already exist.
     */
    public DaldanorDownloadCore() {

        dirPathSitef = new File(AppBootStrap.getInstance().getDirDex() + File.separator + "sitef");

        if (AppBootStrap.getInstance().getFileDir() != null) {
            dorwnloadPrivateDir = new File(AppBootStrap.getInstance().getFileDir() + File.separator + "donwloads");
        }
        if (dorwnloadPrivateDir != null && !dorwnloadPrivateDir.exists()) {
            dorwnloadPrivateDir.mkdir();
        }

        baseUrl = AppBootStrap.getInstance().getServidor();
    }

    /**
     * Runs one GET against the update endpoint, with the whole command object sent in the
     * "comandos" header, in one of two modes picked by tmp. With tmp null it returns the body text
     * when the type is text/plain, each line ending in "\n", and null otherwise. With tmp set it
     * returns the local MD5 only when the binary arrived, its hash equals the server header and
     * the copy ran. Every other outcome returns null, or throws when no md5Verificacao was sent.
     */
    private String downloadFile(JsonObject comandos) {
        String md5 = null;
        try {
            // Both timeouts are 30 000 ms. A server that stops answering ends in an exception that
            // the catch below handles.
            URL url = new URL(baseUrl + "/DaldanorPdvServer/atualiza/baixar-versao");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestProperty("comandos", comandos.toString());

            // A missing or JSON-null md5Verificacao leaves md5 null, which makes every failure in
            // this method rethrow. An empty string, as sent for the bootstrap APK, counts as
            // present and turns failures into a null return.
            if (comandos.get("md5Verificacao") != null && !comandos.get("md5Verificacao").isJsonNull()) {
                md5 = comandos.get("md5Verificacao").getAsString();
            }
            // Manifest mode: callers clear tmp before the first request, so the server answers
            // with the file list instead of a file.
            if (tmp == null) {
                // Lê o conteúdo do arquivo de texto
                try (
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    // The content type is checked only after the stream opens. Any type other than
                    // text/plain falls through to disconnect and a null result.
                    if (connection.getContentType().contains("text/plain")) {
                        String line;
                        StringBuilder stringBuffer = new StringBuilder();
                        while ((line = reader.readLine()) != null) {
                            stringBuffer.append(line).append("\n");
                        }
                        return stringBuffer.toString();
                    }
                }
                connection.disconnect();
                return null;
            }
            try (BufferedInputStream in = new BufferedInputStream(connection.getInputStream())) {
                // Any other content type is treated as no file: the temp file is removed and null
                // is returned without touching the destination.
                if (connection.getContentType().contains("application/octet-stream")) {
                    // Reports the start of the transfer, using the status set by the caller's last
                    // setParamTela.
                    AppBootStrap.getInstance().criaInicializacao(param);
                    int bytesRead;
                    byte[] buffer = new byte[4096];
                    // Each call reads at most 1024 bytes into the buffer, and exactly the count
                    // read is written.
                    while ((bytesRead = in.read(buffer, 0, 1024)) != -1) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                    }
                } else {
                    consummerDel.accept(tmp);
                    return null;
                }
            } finally {
                //fecha saida
                if (fileOutputStream != null) {
                    // Closed here, before hashing, so every byte has reached the temp file before
                    // it is read back.
                    fileOutputStream.close();
                }
            }

            // The bootstrap path starts with no input stream. It is opened only now, after the
            // temp entry has been written.
            if (fileInputStream == null && consummerInputStream != null) {
                consummerInputStream.accept(new File(tmp));
            }

            // Upper-case hex, compared case-sensitively with the header below, so the server must
            // send the same case.
            String localMD5 = getMD5(fileInputStream);
            String md5Servidor = connection.getHeaderField("md5");
            // Without an "md5" header nothing is copied and null is returned. The temp file is
            // left in place.
            if (md5Servidor == null) {
                connection.disconnect();
                return null;
            }
            // Hashing consumed the stream, so it is closed and reopened on tmp for copyFile to
            // read from the start.
            if (consummerInputStream != null) {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                consummerInputStream.accept(new File(tmp));
            }
            // On a mismatch the temp file is deleted and the destination is left unchanged. The
            // thrown exception is caught below and becomes a RuntimeException carrying msgErro
            // when md5 is null.
            if (!md5Servidor.equals(localMD5)) {
                consummerDel.accept(tmp);
                setParamTela("Atualizando code mobile...", false);
                AppBootStrap.getInstance().atualizaInicializacao(param);
                if (md5 == null) {
                    throw new Exception(msgErro);
                }
                connection.disconnect();
                return null;
            }
            //copy
            if (copyFile()) {
                consummerDel.accept(tmp);
            }
            setParamTela("Atualizando code mobile...", false);
            AppBootStrap.getInstance().atualizaInicializacao(param);
            // erro is set to true only after the update call, so it affects only later uses of
            // param.
            setParamTela("Atualizando code mobile...", true);
            return localMD5;
        } catch (Exception e) {
            // sem md5 local a falha interrompe a inicializacao
            if (md5 == null) {
                throw new RuntimeException(e.getMessage());
            }
            // With a local hash, the caller keeps its current file and stored hash.
            return null;
        } finally {
            // Runs on every exit, including manifest mode where both streams are null, so neither
            // stream outlives one call.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileCopyOutputStream != null) {
                    fileCopyOutputStream.close();
                }
            } catch (Exception e) {
                AppBootStrap.getInstance().logErro("", e);
            }
        }
    }

    /**
     * Overwrites the shared status object. compInicial must be set first, because it is copied at
     * each call.
     */
    private void setParamTela(String texto, boolean erro) {
        this.param.addProperty("compName", compInicial);
        this.param.addProperty("texto", texto);
        this.param.addProperty("erro", erro);
    }

    /**
     * Like a Consumer, but allowed to throw FileNotFoundException, so the lambdas can open file
     * streams directly.
     */
    private interface ConsumerInterno<T> {
        void accept(T t) throws FileNotFoundException;
    }

    /**
     * Updates the core archive. It reads the stored hash, points tmp at the private temp file and
     * filePathDestino at the core file, sets up file streams and lambdas, downloads, and then
     * stores the returned hash. Any exception is rethrown as a RuntimeException carrying only its
     * message; this includes a failed download when no hash is stored yet.
     */
    public void baixarCoreMobile() {
        tmp = this.dorwnloadPrivateDir.getAbsolutePath() + File.separator + "pdvcore.aar.tmp";
        filePathDestino = AppBootStrap.getInstance().getFilePdvCore().getAbsolutePath();

        // Stored next to the core file, and holds the MD5 of the installed core.
        File md5Arquivo = new File(AppBootStrap.getInstance().getFilePdvCore().getParent() + File.separator + "md5PdvCore");
        try {
            if (md5Arquivo.getParentFile() != null && !md5Arquivo.getParentFile().exists()) {
                md5Arquivo.getParentFile().mkdirs();
            }
            if (!md5Arquivo.exists())
                md5Arquivo.createNewFile();

            try (RandomAccessFile file = new RandomAccessFile(md5Arquivo.getAbsolutePath(), "rw")) {
                String md5 = null;
                String linha;
                // Keeps only the last line, so the file is read as a single hash. An empty file
                // leaves md5 null, which makes a failed download abort.
                while ((linha = file.readLine()) != null) {
                    md5 = linha;
                }

                //seta o core local
                File f = AppBootStrap.getInstance().getFilePdvCore();
                // Makes an existing core writable before the copy overwrites it.
                if (f.exists()) {
                    f.setReadable(true, true);
                    f.setWritable(true);
                    f.setExecutable(true);

                }

                this.compInicial = "core_mobile";
                setParamTela("Atualizando core mobile...", false);
                JsonObject object = new JsonObject();
                object.addProperty("aplicacao", "core mobile");
                object.addProperty("codigo_loja", "" + AppBootStrap.getInstance().getCodigoLoja());
                object.addProperty("codigo_pdv", "" + AppBootStrap.getInstance().getCodigoPdv());
                object.addProperty("guid", AppBootStrap.getInstance().getGuidPdv());
                object.addProperty("md5Verificacao", md5);

                // The output stream creates the empty temp file first, so the input stream opened
                // on it next does not fail. downloadFile later hashes the written file through
                // that input.
                fileOutputStream = new FileOutputStream(tmp);
                fileInputStream = new FileInputStream(tmp);
                fileCopyOutputStream = null;
                consummerInputStream = (arquivo) -> fileInputStream = new FileInputStream(arquivo);
                consummerCopyStrem = (arquivo) -> fileCopyOutputStream = new FileOutputStream(arquivo);
                consummerDel = (uri) -> {
                    File f_del = new File(uri);
                    if (f_del.exists()) f_del.delete();
                };
                String md5DoArquivoBackend = downloadFile(object);
                // Writes when no hash was stored or the server's hash differs. An MD5 hex string
                // is 32 characters, so writing at offset 0 replaces an older one of the same
                // length. When md5 is null and the download returned null, an empty string is
                // written.
                if (md5 == null || md5DoArquivoBackend != null && !md5.equals(md5DoArquivoBackend)) {
                    file.seek(0);
                    file.writeBytes(md5DoArquivoBackend != null ? md5DoArquivoBackend : "");
                }
            }

        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Updates the library set stored under dirPathSitef. It first fetches a manifest while sending
     * every stored hash line. For each valid manifest entry it downloads the file into a private
     * temp file, copies it into place and records its new hash line. Errors, including runtime
     * ones from downloadFile, are logged and end the whole update without being rethrown.
     */
    public void baixarSitef() {
        File fileHashsitef = new File(dirPathSitef + File.separator + "md5LibsSitef");
        try {
            if (fileHashsitef.getParentFile() != null && !fileHashsitef.getParentFile().exists()) {
                fileHashsitef.getParentFile().mkdirs();
            }

            if (!fileHashsitef.exists())
                fileHashsitef.createNewFile();

            try (RandomAccessFile file = new RandomAccessFile(fileHashsitef.getAbsolutePath(), "rw")) {
                String localHash = "";
                String linha;
                // Rebuilds the stored lines, each ending in "\n", in the "md5|name|path" form that
                // retornaLinhaMd5 and trocaLinhaMd5 parse.
                while ((linha = file.readLine()) != null) {
                    localHash += linha + "\n";
                }
                JsonObject paramApp = new JsonObject();
                paramApp.addProperty("aplicacao", "sitef");
                paramApp.addProperty("codigo_loja", "" + AppBootStrap.getInstance().getCodigoLoja());
                paramApp.addProperty("codigo_pdv", "" + AppBootStrap.getInstance().getCodigoPdv());
                paramApp.addProperty("guid", AppBootStrap.getInstance().getGuidPdv());
                paramApp.addProperty("versao", AppBootStrap.getInstance().getModeloDispositivo());
                // An empty store is sent as JSON null, so a failed manifest request throws out of
                // downloadFile and is logged below.
                paramApp.addProperty("md5Verificacao", localHash.isEmpty() ? null : localHash);
                this.compInicial = "libs_sitef";
                setParamTela("Validando libs sitef...", false);

                ////trata o download dos componentes do app
                fileOutputStream = null;
                fileInputStream = null;
                fileCopyOutputStream = null;
                // tmp null selects manifest mode for the request that follows.
                tmp = null;
                String hashServidorSitf = downloadFile(paramApp);
                if (hashServidorSitf != null && !hashServidorSitf.isEmpty()) {
                    String[] splitBackendFile = hashServidorSitf.split("\n");
                    for (String linhaFromServerhsh : splitBackendFile) {

                        String[] split = linhaFromServerhsh.split("\\|"); // [0]->nome [1]->versao [3]->caminho
                        if (split.length <= 3) { // ignora linhas fora do padrao
                            continue;
                        }
                        // Manifest lines need at least four "|" fields, and field 2 is not read.
                        // For example, "a.so|3|x|lib\arm64" gives name a.so, version 3 and path
                        // lib\arm64.
                        String nomeArquivo = split[0];
                        String pathServerOrigem = split[3];
                        // Looks up the stored line for the same name and server path. Null means
                        // the file was never recorded.
                        String hashlocal = retornaLinhaMd5(localHash, nomeArquivo, pathServerOrigem);
                        String[] splithash = null;
                        if (hashlocal != null) {
                            splithash = hashlocal.split("\\|"); // [0]->md5 [1]->nome [2]->path
                        }

                        tmp = dorwnloadPrivateDir.getAbsolutePath() + File.separator + nomeArquivo + ".tmp";// arquivo temporario
                        // Any name containing ".so" goes into libs/<last segment of the server
                        // path>/name. Backslashes become slashes first, so File.getName finds that
                        // segment. For path "lib\arm64" and name "a.so", the target is
                        // dirPathSitef/libs/arm64/a.so.
                        if(nomeArquivo.contains(".so")) {
                            File file_so = new File(split[3].replace("\\", "/"));
                            filePathDestino = dirPathSitef.getAbsolutePath() + File.separator + "libs" + File.separator + file_so.getName() + File.separator + nomeArquivo;
                        } else {
                            filePathDestino = dirPathSitef.getAbsolutePath() + File.separator + nomeArquivo;// arquivo destino
                        }
                        // Canonical checks drop entries whose name or path escape the temp or
                        // target folder, such as a name like "../x".
                        if (!caminhoDentroDe(dorwnloadPrivateDir.getAbsolutePath(), tmp)
                                || !caminhoDentroDe(dirPathSitef.getAbsolutePath(), filePathDestino)) { // ignora caminhos fora dos diretorios
                            continue;
                        }

                        // The same paramApp is reused for every entry, so each request overwrites
                        // the previous entry's file, version, path and hash.
                        paramApp.addProperty("arquivo", nomeArquivo);
                        paramApp.addProperty("versao", split[1]);
                        paramApp.addProperty("caminho", pathServerOrigem);
                        // Sending the stored hash lets a failure on a known file return null. For
                        // a new file the null hash makes a failure throw, which ends the loop
                        // through the catch below.
                        paramApp.addProperty("md5Verificacao", splithash != null ? splithash[0] : null);

                        File fSitef = new File(filePathDestino);
                        // An existing file is made writable so the copy can overwrite it.
                        // Otherwise its parent folders are created for the first copy.
                        if (fSitef.exists()) {
                            fSitef.setReadable(true, true);
                            fSitef.setWritable(true);
                            fSitef.setExecutable(true);

                        } else if (!fSitef.getParentFile().exists()) {
                            fSitef.getParentFile().mkdirs();
                        }
                        setParamTela("Atualizando libs sitef...", false);
                        // A fresh stream pair is opened for each entry, because downloadFile
                        // closes both in its finally block.
                        fileOutputStream = new FileOutputStream(tmp);
                        fileInputStream = new FileInputStream(tmp);
                        consummerInputStream = (arquivo) -> fileInputStream = new FileInputStream(arquivo);
                        consummerCopyStrem = (arquivo) -> fileCopyOutputStream = new FileOutputStream(arquivo);
                        consummerDel = (uri) -> {
                            File f_del = new File(uri);
                            if (f_del.exists()) f_del.delete();
                        };
                        String md5DoArquivoBackend = downloadFile(paramApp);
                        // Records only a hash that differs from the stored one, so downloading an
                        // identical file again leaves the store untouched.
                        if (md5DoArquivoBackend != null && (splithash == null || !splithash[0].equals(md5DoArquivoBackend))) {
                            String novaLinha = md5DoArquivoBackend + "|" + nomeArquivo + "|" + pathServerOrigem;
                            // permisão de leitura e execução
                            fSitef.setReadable(true, false);
                            // Write permission is removed again once the new file is in place.
                            fSitef.setWritable(false);
                            fSitef.setExecutable(true);
                            // New files get a line appended; known ones have their line replaced
                            // in place by trocaLinhaMd5.
                            if (splithash == null) {
                                localHash = localHash + novaLinha + "\n";
                            } else {
                                localHash = trocaLinhaMd5(localHash, novaLinha);
                            }
                            // The whole store is rewritten from offset 0 after every changed
                            // entry, so progress survives a failure later in the loop.
                            file.seek(0);
                            file.writeBytes(localHash);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppBootStrap.getInstance().logErro("Erro ler arquivo md5 Libs sitef", e);
            return;
        }
    }

    /**
     * Same flow as baixarSitef for the native libraries in getNativeLibs, but the request names
     * the CPU architecture and every file goes directly into that folder. Returns true after a
     * non-empty manifest has been processed, or when the manifest is empty but hashes are stored.
     * Returns false when both are empty or when the hash file cannot be read or written.
     */
    public boolean baixarBibliotecas() {
        String localPathLibs = AppBootStrap.getInstance().getNativeLibs();
        File fileHashsLibs = new File(localPathLibs + File.separator + "md5Bibliotecas");
        try {

            if (fileHashsLibs.getParentFile() != null && !fileHashsLibs.getParentFile().exists()) {
                fileHashsLibs.getParentFile().mkdirs();
            }
            if (!fileHashsLibs.exists())
                fileHashsLibs.createNewFile();

            try (RandomAccessFile file = new RandomAccessFile(fileHashsLibs.getAbsolutePath(), "rw")) {
                String localHash = "";
                String linha;
                while ((linha = file.readLine()) != null) {
                    localHash += linha + "\n";
                }
                JsonObject paramApp = new JsonObject();
                paramApp.addProperty("aplicacao", "android");
                paramApp.addProperty("codigo_loja", "" + AppBootStrap.getInstance().getCodigoLoja());
                paramApp.addProperty("codigo_pdv", "" + AppBootStrap.getInstance().getCodigoPdv());
                paramApp.addProperty("guid", AppBootStrap.getInstance().getGuidPdv());
                paramApp.addProperty("versao", AppBootStrap.getInstance().getArquiteturaSO());
                paramApp.addProperty("md5Verificacao", localHash.isEmpty() ? null : localHash);
                this.compInicial = "libs_bibliotecas";
                setParamTela("Validando bibliotecas ...", false);

                ////trata o download dos componentes do app
                fileOutputStream = null;
                fileInputStream = null;
                fileCopyOutputStream = null;
                // tmp null selects manifest mode for the request that follows.
                String pathTmp = null;
                tmp = pathTmp;
                String hashServidorLibs = downloadFile(paramApp);
                if (hashServidorLibs != null && !hashServidorLibs.isEmpty()) {
                    String[] splitBackendFile = hashServidorLibs.split("\n");
                    for (String linhaFromServerhsh : splitBackendFile) {

                        String[] split = linhaFromServerhsh.split("\\|"); // [0]->nome [1]->versao [3]->caminho
                        if (split.length <= 3) { // ignora linhas fora do padrao
                            continue;
                        }
                        String nomeArquivo = split[0];
                        String pathServerOrigem = split[3];
                        String hashlocal = retornaLinhaMd5(localHash, nomeArquivo, pathServerOrigem);
                        String[] splithash = null;
                        if (hashlocal != null) {
                            splithash = hashlocal.split("\\|"); // [0]->md5 [1]->nome [2]->path
                        }

                        tmp = dorwnloadPrivateDir.getAbsolutePath() + File.separator + nomeArquivo + ".tmp";// arquivo temporario
                        // Unlike baixarSitef, names are not split into subfolders. The canonical
                        // check below still keeps them inside localPathLibs.
                        filePathDestino = localPathLibs + File.separator + nomeArquivo;// arquivo destino
                        if (!caminhoDentroDe(dorwnloadPrivateDir.getAbsolutePath(), tmp)
                                || !caminhoDentroDe(localPathLibs, filePathDestino)) { // ignora caminhos fora dos diretorios
                            continue;
                        }

                        paramApp.addProperty("arquivo", nomeArquivo);
                        paramApp.addProperty("versao", split[1]);
                        paramApp.addProperty("caminho", pathServerOrigem);
                        paramApp.addProperty("md5Verificacao", splithash != null ? splithash[0] : null);

                        File flibs = new File(filePathDestino);
                        if (flibs.exists()) {
                            flibs.setReadable(true, true);
                            flibs.setWritable(true);
                            flibs.setExecutable(true);

                        } else if (!flibs.getParentFile().exists()) {
                            flibs.getParentFile().mkdirs();
                        }
                        setParamTela("Atualizando bibliotecas...", false);
                        fileOutputStream = new FileOutputStream(tmp);
                        fileInputStream = new FileInputStream(tmp);
                        consummerInputStream = (arquivo) -> fileInputStream = new FileInputStream(arquivo);
                        consummerCopyStrem = (arquivo) -> fileCopyOutputStream = new FileOutputStream(arquivo);
                        consummerDel = (uri) -> {
                            File f_del = new File(uri);
                            if (f_del.exists()) f_del.delete();
                        };
                        // With no stored hash for this entry, a failed download throws a
                        // RuntimeException. The IOException catch below does not intercept it, so
                        // it reaches the caller.
                        String md5DoArquivoBackend = downloadFile(paramApp);
                        if (md5DoArquivoBackend != null && (splithash == null || !splithash[0].equals(md5DoArquivoBackend))) {
                            String novaLinha = md5DoArquivoBackend + "|" + nomeArquivo + "|" + pathServerOrigem;
                            // permisão de leitura e execução
                            flibs.setReadable(true, false);
                            flibs.setWritable(false);
                            flibs.setExecutable(true);
                            if (splithash == null) {
                                localHash = localHash + novaLinha + "\n";
                            } else {
                                localHash = trocaLinhaMd5(localHash, novaLinha);
                            }

                            file.seek(0);
                            file.writeBytes(localHash);
                        }
                    }

                    // Reached after the loop whatever each entry's outcome was.
                    return true;
                }else{
                    // An empty manifest together with an empty store means nothing is installed,
                    // which is reported as false.
                    if(localHash.isEmpty()){
                        return false;
                    }
                }
                return true;
            }
        } catch (IOException e) {
            AppBootStrap.getInstance().logErro("Erro ler arquivo md5 Libs sitef", e);
            return false;
        }
    }

    /**
     * True for the four listed flavor names or the listed device model, compared
     * case-insensitively. In that case baixarBootStrap skips the APK update.
     */
    private boolean permiteDownloadBootStrap(String appName) {
        return appName.equalsIgnoreCase("getnet") ||
                appName.equalsIgnoreCase("cielo") ||
                appName.equalsIgnoreCase("gertecGPOS720") ||
                appName.equalsIgnoreCase("clover") ||
                AppBootStrap.getInstance().getModeloDispositivo().toLowerCase().equalsIgnoreCase("gpos700");
    }

    /**
     * Updates the app APK through the public Downloads folder. It clears old entries, opens
     * MediaStore or file streams for a temp APK and a final APK, resolves the temp entry's path
     * into tmp, downloads, and on success opens the installer. Returns false once the installer
     * has been started, so the caller stops starting up. Returns true when the flavor is skipped
     * or no verified APK arrived.
     */
    public boolean baixarBootStrap() throws Exception {
        final String appName = AppBootStrap.getInstance().getAppContext().getString(R.string.flavor_name);
        if (permiteDownloadBootStrap(appName)) {
            return true;
        }
        try {
            // Removes leftovers from earlier runs so the streams below start on fresh entries. A
            // failed delete only returns false, which is ignored.
            delFileDownload("bootStrap.apk");
            delFileDownload("bootStrap_tmp.apk");
            // Iniciar download
            fileInputStream = null;
            // The download output and the copy target are both opened now. consummerCopyStrem
            // stays null, so copyFile uses this preopened stream.
            fileOutputStream = getOutputStreamDownload("bootStrap_tmp.apk");
            fileCopyOutputStream = getOutputStreamDownload("bootStrap.apk");
            // Reopens the temp entry by file name, through MediaStore or the Downloads folder,
            // when downloadFile needs to read it.
            consummerInputStream = (arquivo) -> fileInputStream = getInputStreamDownload(arquivo.getName());
            consummerCopyStrem = null;
            consummerDel = (nome) -> delFileDownload(nome);
        } catch (Exception e) {
            // Setup errors are only logged. The method still goes on to resolve paths and request
            // the APK.
            AppBootStrap.getInstance().logErro("", e);
        }
        // Turns the temp entry's URI into a path for tmp. Above Q, content URIs are queried for
        // the DATA column, falling back to the display name. On Q or lower the display name is
        // joined to the public Downloads folder. File URIs give their path directly.
        Uri uri = getFileDownload("bootStrap_tmp.apk");
        if (uri != null) {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                try {
                    Cursor cursor = AppBootStrap.getInstance().getAppContext().getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                    try {
                                        tmp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                                    } catch (Exception e) {
                                        tmp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                                    }
                                } else {
                                    tmp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                                    tmp = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + tmp;
                                }
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("FilePath", "Erro ao acessar o Uri", e);
                }
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // Via URI de arquivo, usa diretamente o caminho
                tmp = uri.getPath();
            }
        }
        if (tmp != null) {
            // The destination is the temp path with its file name changed: "/d/bootStrap_tmp.apk"
            // becomes "/d/bootStrap". installAPK later adds ".apk" back to the name.
            filePathDestino = tmp.replace("bootStrap_tmp.apk", "bootStrap");
        }
        JsonObject paramApp = new JsonObject();
        paramApp.addProperty("aplicacao", "aplicativo " + appName);
        paramApp.addProperty("codigo_loja", "" + AppBootStrap.getInstance().getCodigoLoja());
        paramApp.addProperty("codigo_pdv", "" + AppBootStrap.getInstance().getCodigoPdv());
        paramApp.addProperty("guid", AppBootStrap.getInstance().getGuidPdv());
        paramApp.addProperty("versao", String.valueOf(AppBootStrap.getInstance().getPackageInfo().versionCode));
        // An empty, non-null hash makes downloadFile return null on failures instead of throwing.
        paramApp.addProperty("md5Verificacao", "");
        this.compInicial = "app_bootstrap";
        setParamTela("Aguarde atualizando o aplicativo (BootStrap)...", false);
        String hashbootStrap = downloadFile(paramApp);
        // A non-empty result means the APK was verified and copied into the final entry.
        if (hashbootStrap != null && !hashbootStrap.isEmpty()) {
            // Resolves the final entry the same way as the temp one and stores it in tmp. The
            // install itself uses only filePathDestino's name.
            Uri uri2 = getFileDownload("bootStrap.apk");
            if (uri2 != null) {
                if ("content".equalsIgnoreCase(uri2.getScheme())) {
                    try {
                        Cursor cursor = AppBootStrap.getInstance().getAppContext().getContentResolver().query(uri2, null, null, null, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                        try {
                                            tmp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                                        } catch (Exception e) {
                                            tmp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                                        }
                                    } else {
                                        tmp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                                        tmp = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + tmp;
                                    }
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("FilePath", "Erro ao acessar o Uri", e);
                    }
                } else if ("file".equalsIgnoreCase(uri2.getScheme())) {
                    // Via URI de arquivo, usa diretamente o caminho
                    tmp = uri2.getPath();
                }
            }
            if (filePathDestino != null) {
                // Installs the entry named after filePathDestino plus ".apk", which is
                // bootStrap.apk in the example above. Returning false tells the caller not to
                // continue startup.
                installAPK(new File(filePathDestino).getName() + ".apk");
            } else {
                // With no destination path, the result string becomes the exception message.
                throw new Exception(hashbootStrap);
            }
            return false;
        } else {
            // Removes the final entry opened above, since no verified APK was copied into it.
            delFileDownload("bootStrap.apk");
            //retorna true continua a inicializaco da aplicação
            return true;
        }
    }

    /**
     * Copies the whole of fileInputStream into fileCopyOutputStream, first opening the latter
     * through consummerCopyStrem when that lambda is set. Both streams are closed by
     * try-with-resources. An I/O error is logged and rethrown as a RuntimeException, so the only
     * normal result is true.
     */
    private static boolean copyFile() throws FileNotFoundException {
        try {
            if (consummerCopyStrem != null) {
                consummerCopyStrem.accept(new File(filePathDestino));
            }
            try (
                    FileInputStream inflow = (FileInputStream) fileInputStream;
                    FileOutputStream outflow = (FileOutputStream) fileCopyOutputStream) {
                byte[] buffer = new byte[1024];
                int count;
                // Stops at the first read that returns zero or less, that is, at end of stream.
                while ((count = inflow.read(buffer)) > 0) {
                    outflow.write(buffer, 0, count);
                }
            }
            return true;
        } catch (IOException e) {
            AppBootStrap.getInstance().logErro("", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * True when caminho's canonical form lies under base's canonical form. The separator appended
     * to raiz stops "/files/donwloads2/x" from matching base "/files/donwloads". Canonical
     * resolution turns "/files/donwloads/../x.tmp" into "/files/x.tmp", which fails the check.
     */
    private static boolean caminhoDentroDe(String base, String caminho) throws IOException {
        String raiz = new File(base + File.separator).getCanonicalPath();
        if (!raiz.endsWith(File.separator)) {
            raiz += File.separator;
        }
        return new File(caminho).getCanonicalPath().startsWith(raiz);
    }

    /**
     * Returns the first stored line whose name and path fields both match, or null for an empty
     * store or no match. Every stored line is expected to have at least three fields.
     */
    private String retornaLinhaMd5(String body, String nomeArquivo, String path) {
        if (body != null && !body.isEmpty()) {
            String[] splitBody = body.split("\n");
            for (String linha : splitBody) {
                String[] split = linha.split("\\|");// md5|nome|path lendo do arquivo [0]->md5 [1]->nome [2]->path
                if (nomeArquivo.equals(split[1]) && path.equals(split[2])) {
                    return linha;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the store line by line, swapping in the new line where name and path match and the
     * hash differs. Other lines are kept, each ending in "\n", and an empty store yields "".
     */
    private String trocaLinhaMd5(String body, String linhaParaTrocar) {
        StringBuilder builder = new StringBuilder();
        if (body != null && !body.isEmpty()) {
            String[] linhasBody = body.split("\n");
            for (String linha : linhasBody) {
                String[] splitParaTrocar = linhaParaTrocar.split("\\|");// md5|nome|path [0]->md5 [1]->nome [2]->path
                String[] splitAtual = linha.split("\\|");
                // Because the hash must differ, calling with an unchanged hash returns the body
                // with the same lines.
                if (splitAtual[1].equals(splitParaTrocar[1]) && splitAtual[2].equals(splitParaTrocar[2]) && !splitAtual[0].equals(splitParaTrocar[0])) {
                    builder.append(linhaParaTrocar + "\n");
                } else {
                    builder.append(linha + "\n");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Hashes the stream from its current position to the end and returns 32 upper-case hex digits,
     * leaving the stream open. Any error, including a null stream, is logged and rethrown.
     */
    private static String getMD5(InputStream is) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return bytesToHexadecimal(digest.digest());

        } catch (Throwable e) {
            AppBootStrap.getInstance().logErro("", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Produces two hex digits per byte, high nibble first: 0x0A gives "0A", and -1 (0xFF) gives
     * "FF" because the mask removes sign extension.
     */
    private static String bytesToHexadecimal(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    // Acima do Android Q salva em Downloads pelo MediaStore
    private static OutputStream getOutputStreamDownload(String fileUri) throws IOException {
        Uri uri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            // The display name is the text before the first dot, so "bootStrap_tmp.apk" becomes
            // "bootStrap_tmp". A name without a dot throws here.
            contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileUri.substring(0, fileUri.indexOf(".")));
            contentValues.put(MediaStore.Downloads.MIME_TYPE, "application/vnd.android.package-archive");
            contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
            // An entry found by getFileDownload is written to; insert runs only if that lookup
            // yields null.
            uri = getFileDownload(fileUri);
            if (uri == null) {
                uri = AppBootStrap.getInstance().getAppContext().getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            }
            return AppBootStrap.getInstance().getAppContext().getContentResolver().openOutputStream(uri);
        } else {
            // On Q and lower, the file is written directly in the public Downloads folder.
            File fileDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File fileDestino = new File(fileDownload, fileUri);
            return new FileOutputStream(fileDestino);
        }
    }

    /**
     * Opens an existing download for reading. Above Q it goes through the entry found by
     * getFileDownload and returns null only when no URI is found. Otherwise it reads straight from
     * the public Downloads folder, throwing FileNotFoundException when the file is absent.
     */
    private static InputStream getInputStreamDownload(String fileUri) throws FileNotFoundException {
        Uri uri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileUri.substring(0, fileUri.indexOf(".")));
            contentValues.put(MediaStore.Downloads.MIME_TYPE, "application/vnd.android.package-archive");
            contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
            uri = getFileDownload(fileUri);
            if (uri != null) {
                return AppBootStrap.getInstance().getAppContext().getContentResolver().openInputStream(uri);
            } else {
                return null;
            }
        } else {
            File fileDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File fileDestino = new File(fileDownload, fileUri);
            return new FileInputStream(fileDestino);
        }
    }

    /**
     * Deletes the Downloads entry with the given file name through the ContentResolver and reports
     * whether any row was removed. Any exception, such as a URI the resolver cannot delete, yields
     * false.
     */
    private static boolean delFileDownload(String fileDestino) {
        try {
            File f = new File(fileDestino);
            Uri uri = getFileDownload(f.getName());
            int deleted = AppBootStrap.getInstance().getAppContext().getContentResolver().delete(uri, null, null);
            return deleted > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Above Q, looks up the first Downloads row whose display name equals filePath and returns its
     * content URI. Otherwise, or when nothing matches, it builds a URI for that name in the public
     * Downloads folder through uriFromFile.
     */
    private static Uri getFileDownload(String filePath) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Downloads._ID};
            String selection = MediaStore.Downloads.DISPLAY_NAME + "=?";
            try (Cursor returnCursor = AppBootStrap.getInstance().getAppContext().getContentResolver().query(
                    uri, projection, selection, new String[]{filePath}, null)) {
                if (returnCursor != null) {
                    if (returnCursor.moveToNext()) {
                        uri = Uri.withAppendedPath(uri, String.valueOf
                                (returnCursor.getLong(returnCursor.getColumnIndexOrThrow
                                        (MediaStore.Downloads._ID))));
                        return uri;
                    }
                }
            }
        }
        File fileDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File fileDestino = new File(fileDownload, filePath);
        return uriFromFile(AppBootStrap.getInstance().getAppContext(), fileDestino);
    }

    /**
     * Hands the APK to the system installer with the package-archive MIME type and read access to
     * the URI. It is started from AppBootStrap's activity context with the new-task flag.
     */
    private static void installAPK(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getFileDownload(filePath), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppBootStrap.getInstance().getActivityContext().startActivity(intent);
    }

    /**
     * From Android N, wraps the file in a FileProvider URI under the app's provider authority. It
     * opens the URI once only to log its size and returns the URI even when that open fails. Older
     * versions use a plain file URI.
     */
    private static Uri uriFromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Use ContentResolver para acessar a URI
            ContentResolver resolver = context.getContentResolver();
            // Crie o URI de provedor
            Uri uri = FileProvider.getUriForFile(context, "daldanor.pdvmobile.provider", file);
            // Acesse o URI
            try (InputStream inputStream = resolver.openInputStream(uri)) {
                Log.d("APK_INSTALL", "URI acessível, tamanho do arquivo: " + inputStream.available() + " bytes");
            } catch (Exception e) {
                Log.e("APK_INSTALL", "Erro ao acessar o URI", e);
            }
            return uri;
        } else {
            return Uri.fromFile(file);
        }
    }
}
