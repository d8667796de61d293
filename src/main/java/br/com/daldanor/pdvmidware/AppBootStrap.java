/*
 * Abstract base for the point-of-sale bootstrap. It holds the Android context, the "pdv" shared
 * preferences and the paths to the dex folder, the downloaded core package and the native library
 * folder. It exposes these through a static singleton and forwards most operations to a
 * MidwarePdvCore loaded at runtime. setContext must run before iniciaBootStrapInt, because loading
 * the core reads the context and the core file path set there. Calls made before the core is
 * loaded either return a default value or throw, depending on whether the method checks for null.
 */
package br.com.daldanor.pdvmidware;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public abstract class AppBootStrap {

	/**
	 * getInstance throws while this is null, and nothing here assigns it, so a subclass must set
	 * it before any bootstrap step runs.
	 */
	protected static AppBootStrap instance;

	protected Context ctxSegundaTela;

	protected int density;

	protected Context context;

	/**
	 * These device fields are read from Build when the object is constructed; arquiteturaSO takes
	 * only the first, preferred, supported ABI, which names the native library subfolder.
	 */
	private final String modeloDispositivo = Build.MODEL;
	private final String fabricanteDispositivo = Build.BRAND;
	private final String arquiteturaSO = Build.SUPPORTED_ABIS[0];
	private SharedPreferences sharedPref;
	private MidwarePdvCore midwarePdvCore;
	private String fileDir;

	// CONSTANTE para identifica o diretorio onde ficam as libs do pdv_core no app host.
	private static final String dirCoreDex = "pdvcore";

	// CONSTANTE para obter o nome da lib do core para android
	private static final String nomeLibCoreAndroid = "pdvcore.aar";

	/**
	 * Set by setContext to <dex dir>/pdvcore/pdvcore.aar; MidwarePdvCore.getInstance builds its
	 * class loader from this file.
	 */
	private File filePdvCore;

	/**
	 * Absolute path of the ABI-specific native library folder, filled by iniciaBootStrapInt and
	 * passed to the core class loader as its library search path.
	 */
	private String nativeLibs;

	// Guarda o diretorio onde está os pacotes utilizados no pdv.
	// O pdvcore por exemplo
	protected String pathDexDir;

	private File filePdv;

	public PackageInfo packageInfo;

	private Activity activityContext;

	public static AppBootStrap getInstance(){

		if(instance == null){
			throw new RuntimeException("Não é possível iniciar o pdv.");
		}

		return instance;
	}

	/**
	 * This method calls getInstance() rather than this, so the static instance and setContext must
	 * both be in place first. The steps run in order: subclass check for the core file, native
	 * folder, core loading, then the log directory.
	 */
	protected void iniciaBootStrapInt(String dirLogs){
		fileDir = dirLogs;

		verificaExisteCoreAndroid();

		// getDir creates an app-private folder, and the ABI name is appended, for example
		// native_libs/arm64-v8a; mkdirs builds it on first run.
		File nativeLibs = new File(getInstance().getAppContext().getDir("native_libs", 0), getArquiteturaSO());
		if (!nativeLibs.exists()) {
			nativeLibs.mkdirs();
		}
		// This must be assigned before MidwarePdvCore.getInstance, which reads getNativeLibs for
		// both the class loader and jna.library.path.
		this.nativeLibs = nativeLibs.getAbsolutePath();

		// The first call loads the core from the dex package; later calls return the cached
		// object.
		midwarePdvCore = MidwarePdvCore.getInstance();
		midwarePdvCore.init();

		midwarePdvCore.setDirLogs(dirLogs);
	}

	/**
	 * Stops the core's jobs and drops the context references; the loaded core object itself is
	 * kept.
	 */
	public void finalizaBootStrap() {
		terminateJobs();
		this.context = null;
		this.ctxSegundaTela = null;
	}

	/**
	 * Derives every context-dependent path and the preferences. If the package lookup fails,
	 * logErro does nothing here when the core is not yet loaded, and the error is rethrown
	 * unchecked.
	 */
	public void setContext(Context context) {
		this.context = context;

		pathDexDir = context.getDir("dex", 0).getAbsolutePath();
		sharedPref = context.getSharedPreferences("pdv", Context.MODE_PRIVATE);

		filePdvCore = new File(pathDexDir + File.separator + dirCoreDex + File.separator + nomeLibCoreAndroid);

		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			logErro(null, e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Keeps the application context, not the given context, so the reference outlives any single
	 * Activity.
	 */
	public void setCtxSegundaTela(Context applicationContext) {
		this.ctxSegundaTela = applicationContext.getApplicationContext();
	}

	public Context getAppContext() {
		return context;
	}

	public void setDensity(int density) {
		this.density = density;
	}

	public void setActivityContext(Activity activityContext) {
		this.activityContext = activityContext;
	}

	public Activity getActivityContext(){
		return activityContext;
	}

	public Context getCtxSegundaTela() {
		return ctxSegundaTela;
	}

	public String getArquiteturaSO() {
		return arquiteturaSO;
	}

	public int getDensity() {
		return density;
	}

	public boolean isConfigurado() {
		return sharedPref != null &&
				!getServidor().replace("http://", "").trim().isEmpty() &&
				getCodigoLoja() > 0 &&
				getCodigoPdv() > 0 &&
				!getGuidPdv().isEmpty();
	}

	/**
	 * The preference getters dereference sharedPref directly and so need setContext to have run.
	 */
	public String getServidor() {
		return sharedPref.getString("servidor", "").trim();
	}

	public int getCodigoPdv() {
		return sharedPref.getInt("codigo_pdv", -1);
	}

	public String getGuidPdv() {
		return sharedPref.getString("guid_pdv", "").trim();
	}

	public int getCodigoLoja(){
		return sharedPref.getInt("codigo_loja", -1);
	}

	/**
	 * Uses the same "numero_nf" key and default as getNumeroNf.
	 */
	public String getNumeroNFCe() {
		return sharedPref.getString("numero_nf", "0");
	}

	public String getNumeroNFe(){
		return sharedPref.getString("numero_nfe", "0");
	}

	public String getDebugger(){
		return sharedPref.getString("debugger", "");
	}

	public String getDebuggerDao(){
		return sharedPref.getString("debugger_dao", "");
	}

	public String getEnderecoDispositivoBluetooth() {
		return sharedPref.getString("bluetooth", "");
	}

	public String getUltimoCoo(){
		return sharedPref.getString("ultimo_coo", "0");
	}

	/**
	 * Unlike the other string getters, this one returns null when the layout name was never
	 * stored.
	 */
	public String getNomeLeiaute(){
		return sharedPref.getString("nome_leiaute", null);
	}

	public String getFileDir() {
		return fileDir;
	}

	public String getModeloDispositivo() {
		return modeloDispositivo;
	}

	public String getFabricanteDispositivo() {
		return fabricanteDispositivo;
	}

	protected abstract void verificaExisteCoreAndroid();

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public abstract void atualizaInicializacao(JsonObject emJson);

	public abstract void downloadBibliotecas();

	public abstract void criaInicializacao(JsonObject resultado);

	public void atualizaConfigLocal(Properties properties){
	    SharedPreferences.Editor editor = sharedPref.edit();

	    editor.putString("servidor", properties.getProperty("servidor", getServidor()));
	    editor.putInt("codigo_loja", Integer.parseInt(properties.getProperty("codigo_loja", String.valueOf(getCodigoLoja()))));
	    editor.putInt("codigo_pdv", Integer.parseInt(properties.getProperty("codigo_pdv", String.valueOf(getCodigoPdv()))));
	    editor.putString("guid_pdv", properties.getProperty("guid_pdv", getGuidPdv()));
	    // When the property is missing, this falls back to the log directory given to
	    // iniciaBootStrapInt, not to a stored value.
	    editor.putString("app_context_path", properties.getProperty("app_context_path", fileDir));
	    editor.putString("bluetooth", properties.getProperty("bluetooth", getEnderecoDispositivoBluetooth()));
	    editor.putString("numero_nf", properties.getProperty("numero_nf", getNumeroNFCe()));
	    editor.putString("numero_nfe", properties.getProperty("numero_nfe", getNumeroNFe()));
	    editor.putString("ultimo_coo", properties.getProperty("ultimo_coo", getUltimoCoo()));
	    editor.putString("debugger", properties.getProperty("debugger", getDebugger()));
	    editor.putString("debugger_dao", properties.getProperty("debugger_dao", getDebuggerDao()));

	    editor.apply();
	    editor.commit();
	}

	public File getFilePdvCore() {
		return filePdvCore;
	}

	public String getNativeLibs() {
		return nativeLibs;
	}

	public String getDirDex() {
		return pathDexDir;
	}

	/**
	 * Returns a fixed text instead of throwing when the core was never loaded.
	 */
	public String getVersaoCore(){
		if(midwarePdvCore == null){
			return "sem pdv core";
		}
		return midwarePdvCore.getVersaoCore();
	}

	/**
	 * Delegates without a null check, like this one, throw until iniciaBootStrapInt has loaded the
	 * core; guarded ones return an empty or false default instead.
	 */
	public void sincCargaTabela(String nome){
		midwarePdvCore.sincCargaTabela(nome);
	}

	private void terminateJobs(){
		if(midwarePdvCore != null)
			midwarePdvCore.terminateJobs();
	}

	public void logInfo(String mensagem){
		if(midwarePdvCore != null)
			midwarePdvCore.logInfo(mensagem);
	}

	public String getNomeLoja(){
		return midwarePdvCore.getNomeLoja();
	}

	public JsonArray logSincronizacao(){
	    if(midwarePdvCore == null)
	    	return new JsonArray();

		return midwarePdvCore.logSincronizacao();
	}

	public String statusSefaz(){
		if(midwarePdvCore == null)
			return "";

		return midwarePdvCore.statusSefaz();
	}

	public String ultimaCarga(){
		return midwarePdvCore.ultimaCarga();
	}

	public abstract void abreConfig();

	public String getCorSecundaria(){

		if(midwarePdvCore == null)
			return null;

		return midwarePdvCore.getCorSecundaria();
	}

	public void enviaTecla(int tecla){
		if(midwarePdvCore != null)
			midwarePdvCore.enviaTecla(tecla);
	}

	public boolean isTecladoAndroid(){
		if(midwarePdvCore != null)
			return midwarePdvCore.tecladoAndroid();
		else
			return false;
	}

	public void iniciaTela(String script){
		midwarePdvCore.iniciaTela(script);
	}
	
	public String telaPdv(){
		return midwarePdvCore.telaPdv();
	}

	public void logErro(String identificador, Throwable ex){
		if(midwarePdvCore != null)
			midwarePdvCore.logErro(identificador, ex);
	}

	public abstract void fechaTeclado();

	/**
	 * Unlike the other guarded delegates, this one reports a missing core with an explicit
	 * exception.
	 */
	public void listaDispBluetooth(){
		if(midwarePdvCore == null){
			throw new RuntimeException("Pdv Core android não encontrado.");
		}else{
			midwarePdvCore.listaDispBluetooth();
		}
	}

	public boolean temServicoSitef(){
		if(midwarePdvCore == null)
			return false;
		return midwarePdvCore.temServicoSitef();
	}

	public void paraBancoCore(){
		midwarePdvCore.paraBanco();
	}

	public void iniciaBancoCore(){
		midwarePdvCore.iniciaBanco();
	}

	public abstract void iniciaBootStrap(String dir);

	public boolean uploadDbMov(String file){
		return midwarePdvCore.uploadDbMov(file);
	}

	public abstract void downloadSitef();

	public boolean enviaLogServidor(File file){
		if(midwarePdvCore == null)
			return false;
		return midwarePdvCore.enviaLogServidor(file);
	}

	public boolean enviaLogServidor(String titulo, String descricao, File file){
		return midwarePdvCore.enviaLogServidor(titulo, descricao, file);
	}

	public boolean uploadSatResponse(File file, String codigoVenda){
		return midwarePdvCore.uploadSatResponse(file, codigoVenda);
	}

	public void limpaFilaDados(){
		midwarePdvCore.limpaFilaDados();
	}

	public void restartPdv(){
		if(midwarePdvCore != null)
			midwarePdvCore.restarPdv();
	}

	public boolean uploadDmp(File arquivo, String nome){
		return midwarePdvCore.uploadDmp(arquivo, nome);
	}

	public void atualizaPdv(boolean mostrarMsg){
		if(midwarePdvCore != null)
			midwarePdvCore.atualizaPdv(mostrarMsg);
	}

	public void insereDadoFila(String posicao){
		midwarePdvCore.insereDadoFila(posicao);
	}

	public String getErroLoopEventos(){
		if(midwarePdvCore == null)
			return null;
		return midwarePdvCore.getErroLoopEventos();
	}

	public void setResultActivityReflection(){
		if(midwarePdvCore != null)
			midwarePdvCore.setResultActivityReflection();
	}

	public boolean iniciaPdvCore(boolean temEstoque){
		return midwarePdvCore.iniciaPdvCore(temEstoque);
	}

	public List<TelaMidware> getTelasCriadas(){
		if(midwarePdvCore != null)
			return midwarePdvCore.getTelasCriadas();

		return new ArrayList<>();
	}

	public abstract void iniciaLeituraCamera();

	public String testaEmail(){
		if(midwarePdvCore != null)
			return midwarePdvCore.testaEmail();

		return "Core pdv não iniciado";
	}

	public boolean isRedeAtiva(){
		if(midwarePdvCore != null)
			return midwarePdvCore.redeAtiva();

		return false;
	}

	public boolean isValidaConexaoServidor(){
		if(midwarePdvCore != null)
			return midwarePdvCore.validaConexaoServidor();
		return false;
	}

	/**
	 * Each call returns a fresh editor, and changes persist only when the caller applies or
	 * commits it.
	 */
	public SharedPreferences.Editor getSharedPrefEditor(){
		return sharedPref.edit();
	}

	public String getNumeroNf(){
		return sharedPref.getString("numero_nf", "0");
	}

}
