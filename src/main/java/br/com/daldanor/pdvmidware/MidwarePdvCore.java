/*
 * Abstract contract for the point-of-sale core, covering screens, sync, logging, uploads, database
 * control and keyboard input. getInstance loads the concrete class at runtime from the pdvcore.aar
 * package through a DexClassLoader and caches both the loader and the instance statically. Loading
 * depends on AppBootStrap already holding the context, the core file path and the native library
 * folder.
 */
package br.com.daldanor.pdvmidware;

import android.app.Activity;

import com.google.gson.JsonArray;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.List;
import java.util.Properties;

public abstract class MidwarePdvCore {

	/**
	 * The package must contain this class, extending MidwarePdvCore, with an accessible
	 * no-argument constructor.
	 */
	private static final String nameMainClass = "br.com.daldanor.pdvcore.MidwarePdvCoreImpl";

	protected static DexClassLoader classLoaderPdvCoreAndroid;
	protected static MidwarePdvCore instance;
	
	public abstract void init();
	public abstract String getVersaoCore();
	public abstract void sincCargaTabela(String nome);
	public abstract String getNomeLoja();
	public abstract void iniciaTela(String script);
	public abstract String telaPdv();
	public abstract Object getSegundaTelaFrame();
	public abstract String statusSefaz();
	public abstract void terminateJobs();
	public abstract void logInfo(String mensagem);
	public abstract JsonArray logSincronizacao();
	public abstract String ultimaCarga();
	public abstract void criaComponentesConfigLocal(Activity activity);
	public abstract String getCorSecundaria();
    public abstract void enviaTecla(int key);
	public abstract boolean tecladoAndroid();
	public abstract boolean validaConexaoServidor();
	public abstract void logErro(String identificador, Throwable ex);
	public abstract void listaDispBluetooth();
	public abstract boolean temServicoSitef();
	public abstract void paraBanco();
	public abstract void iniciaBanco();
	public abstract boolean uploadDbMov(String caminho);
	public abstract boolean temDialogoInformacaoSegundaTela(Object tela, String mensagem);
	public abstract void dlgEnvioLogsPdvServidor(Activity activity);
	public abstract void atualizaConfigBootstrap(Properties properties);
	public abstract boolean enviaLogServidor(File fileZip);
	public abstract boolean enviaLogServidor(String id, String arqDisco, File fileZip);
	public abstract boolean uploadSatResponse(File fileZip, String codigoEvento);
	public abstract void limpaFilaDados();
	public abstract void restarPdv();
	public abstract boolean uploadDmp(File fileZip, String codigoVenda);
	public abstract void atualizaPdv(boolean mostrarMsg);
	public abstract void insereDadoFila(String posicao);
	public abstract boolean verificaCfgCooNfNFe();
	public abstract void setDirLogs(String dilLogs);
	public abstract String getErroLoopEventos();
	public abstract void setResultActivityReflection();
	public abstract boolean iniciaPdvCore(boolean temEstoque);
	public abstract List<TelaMidware> getTelasCriadas();
	public abstract String testaEmail();
	public abstract boolean redeAtiva();

	// Carrega a implementação do core a partir do pacote dex baixado para o app.
	public static MidwarePdvCore getInstance(){
		
		if(instance == null){
		    File file;
            try {
                // The file path comes from AppBootStrap.setContext and the native path from
                // iniciaBootStrapInt.
                file = AppBootStrap.getInstance().getFilePdvCore();
                // The package is made owner-readable and executable and non-writable before
                // loading; recent Android versions refuse to load writable dex files dynamically.
                file.setReadable(true, true);
                file.setWritable(false);
                file.setExecutable(true, true);

                // Lets native libraries loaded through JNA resolve from the ABI folder.
                System.setProperty( "jna.library.path", AppBootStrap.getInstance().getNativeLibs());

					// The app's own loader is the parent, so MidwarePdvCore resolves to the same
					// class on both sides, which the cast below needs.
					classLoaderPdvCoreAndroid =  new DexClassLoader(AppBootStrap.getInstance().getFilePdvCore().getAbsolutePath(),
							AppBootStrap.getInstance().getFilePdvCore().getParent(), AppBootStrap.getInstance().getNativeLibs(),
							AppBootStrap.getInstance().getAppContext().getClassLoader());

					Class mainClazz = classLoaderPdvCoreAndroid.loadClass(nameMainClass);
					// Any failure here (missing file, class or constructor, or a failed cast)
					// becomes the generic exception, and instance stays null, so the next call
					// tries again.
					instance = (MidwarePdvCore) mainClazz.newInstance();
			} catch (Exception e) {
                throw new RuntimeException("Não é possível iniciar o pdv core do android.");
			}
		}

		return instance;
	}
	
}
