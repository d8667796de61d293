/*
 * Shows the installation settings screen: store code, PDV code, GUID and server URL are prefilled
 * from AppBootStrap, edited, and saved back before the app restarts. Saving goes from the OK
 * button to msgRestartApp. If that shows no confirmation, atualizaConfigs and then reinicioApp run
 * directly; otherwise the dialog's Confirmar button runs them, with limpaFilaDados in between.
 * Several steps first call a declared MidwarePdvCore method through reflection and, when that
 * throws, fall back to CriaCompDinamicoProd, EnvioLogsPdvProd or AppBootStrap. compDinamicoProd is
 * set only by onCreate's fallback and later read by the save path. Two chained log dialogs share
 * the pastaSelecionada and arquivoSelecionado fields.
 */
package daldanor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import daldanor.componenteDinamico.CriaCompDinamicoProd;
import daldanor.componenteDinamico.actionListenerProd.EnvioLogsPdvProd;
import daldanor.pdvmobile.R;

import br.com.daldanor.pdvmidware.AppBootStrap;
import br.com.daldanor.pdvmidware.MidwarePdvCore;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Properties;

public class ActivityConfigInstalacao extends ActivityPadrao {
	
	/**
	 * Looked up once in onCreate; msgRestartApp and the GUID check read these without null checks,
	 * so the layout must provide their ids.
	 */
	private EditText edtGuid;	
	private EditText edtServidor;
	private EditText edtLoja;	
	private EditText edtPdv;
	
	/**
	 * File picked in the second log dialog; reset to null each time that dialog opens, so "Exibir"
	 * needs a fresh pick.
	 */
	private File arquivoSelecionado;
	/**
	 * Folder picked in the first log dialog; it is not reset, so a pick survives reopening that
	 * dialog.
	 */
	private File pastaSelecionada;
	
	/**
	 * Non-null only when the local databases exist and the reflective criaComponentesConfigLocal
	 * call in onCreate failed; readers check for null first.
	 */
	private CriaCompDinamicoProd compDinamicoProd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.activity_config_instalacao);
		
		// Asks for storage write permission with request code 0 when it is not yet granted; the
		// screen keeps loading meanwhile.
		if (ContextCompat.checkSelfPermission(this, 
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			
			ActivityCompat.requestPermissions(this, new String[] { 
				Manifest.permission.WRITE_EXTERNAL_STORAGE
			}, 0);
			
		}
		
		// Any failure reading the version info is logged and leaves the labels as laid out; the
		// rest of onCreate still runs.
		try {
			
			TextView lbVersaoApp = findViewById(R.id.lbVersaoApp);
			
			if (lbVersaoApp != null)			
				lbVersaoApp.setText("Versão APP : " + AppBootStrap.getInstance().getPackageInfo().versionName);
			
			TextView lbVersaoCore = findViewById(R.id.lbVersaoCore);
			
			if (lbVersaoCore != null)			
				lbVersaoCore.setText("Versão Core : " + AppBootStrap.getInstance().getVersaoCore());	
			
		} catch
		
			(Exception ex) {
			
			AppBootStrap.getInstance().logErro(null, ex);

		}
		
		edtLoja = findViewById(R.id.edtConfigLoja);
		
		int codigoLoja = AppBootStrap.getInstance().getCodigoLoja();
		
		// Zero or negative codes count as unset and leave the field empty, as for the PDV code
		// below.
		if (edtLoja != null && codigoLoja > 0)
			edtLoja.setText(String.valueOf(codigoLoja));
		
		edtPdv = findViewById(R.id.edtConfigPdv);
		
		int codigoPdv = AppBootStrap.getInstance().getCodigoPdv();
		
		if (edtPdv != null && codigoPdv > 0)
			edtPdv.setText(String.valueOf(codigoPdv));		
		
		edtGuid = findViewById(R.id.edtConfigGuid);
		
		String guidPdv = AppBootStrap.getInstance().getGuidPdv();
		
		if (edtGuid != null && guidPdv != null)
			edtGuid.setText(guidPdv);
		
		edtServidor = findViewById(R.id.edtConfigServidor);
		
		String servidor = AppBootStrap.getInstance().getServidor();
		
		if (edtServidor != null && servidor != null) {
			
			edtServidor.setText(servidor);
			
			if (edtServidor.getText() != null && edtServidor.getText().toString().trim().isEmpty())
				edtServidor.setText("http://");
			
		}	
		
		Button btnExtrairLog = findViewById(R.id.btnExtrairLog);
		
		if (btnExtrairLog != null) {
			
			// Before both local databases exist the button is relabelled and opens the read-only
			// log browser instead of sending logs.
			if (!pdvIniciadoConfigurado())
				btnExtrairLog.setText(R.string.btnLog);
			
			btnExtrairLog.setVisibility(AppBootStrap.getInstance().isConfigurado() ? View.VISIBLE : View.GONE);
			
			btnExtrairLog.setOnClickListener(v -> {
				
				if (pdvIniciadoConfigurado()) {
					
					try {
						
						//Interrogando as classes do uso reflection

						MidwarePdvCore mw = MidwarePdvCore.getInstance();
						
						// getDeclaredMethod finds the method by name even if it is private, and
						// setAccessible allows the call; a missing method or an error inside it
						// ends in the catch, which sends the logs through EnvioLogsPdvProd
						// instead.
						Method metodoEnvio = mw.getClass().getDeclaredMethod("dlgEnvioLogsPdvServidor", Activity.class);		
						
						metodoEnvio.setAccessible(true);	
						
						metodoEnvio.invoke(mw, this);
						
					} catch
						
					(Exception ex) {					
						
						AppBootStrap.getInstance().logErro("Erro ao buscar metodo via reflection: ", ex);						
						
						EnvioLogsPdvProd envioLogs = new EnvioLogsPdvProd(this);
						
						envioLogs.envioLogsPdvServidorProd();
					}
					
				} else {
					
					listaPastasSomenteVisualizacao();
					
				}
				
				
			});
		}
		
		Button btnMaisInfo = findViewById(R.id.btnMaisInfo);
		
		if (btnMaisInfo != null)			
			btnMaisInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Built and started from AppBootStrap's activity context rather than from this
					// activity.
					Intent intent = new Intent(

						AppBootStrap.getInstance().getActivityContext(), ActivityDaldanorFaleConosco.class

					);

					AppBootStrap.getInstance().getActivityContext().startActivity(intent);

				}

			});		
		
		Button btnCancel = findViewById(R.id.btnConfgInstalacaoCancelar);		
		
		// Leaves without saving, still passing result=restart back to the caller.
		btnCancel.setOnClickListener(v -> {
			
			Intent intent = new Intent();
			
			intent.putExtra("result", "restart");
			
			setResult(RESULT_CANCELED, intent);
			
			finish();
			
		});
		
		Button btnOk = findViewById(R.id.btnConfgInstalacaoGravar);
		
		btnOk.setOnClickListener(v -> {
			
			try {
				
				// A GUID shorter than 36 characters, e.g. 35, aborts the save and the message is
				// shown in the error dialog below.
				if (edtGuid.length() < 36)
					throw new Exception("Tamanho mínimo do Guid inválido.");				
				
				// true means a confirmation dialog is now showing and its Confirmar button will
				// save; false means nothing key changed or the install is not configured, so
				// saving happens here.
				if (!msgRestartApp()) {
					
					atualizaConfigs();
					
					reinicioApp();
					
				}
			} catch (final Throwable ex) {				
				
				runOnUiThread(() -> {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityConfigInstalacao.this);
					
					builder.setTitle("Daldanor Pdv Mobile");
					
					builder.setMessage("Erro\n" + ex.getMessage());
					
					builder.setPositiveButton("OK", (dlg, which) -> dlg.dismiss());
					
					AlertDialog dialog = builder.create();
					
					dialog.setCancelable(false);
					
					dialog.show();
					
				});				
				
			}
			
		});
		
		Button btnBaixarVersao = findViewById(R.id.btnBaixarVersao);
		
		if (btnBaixarVersao != null) {			
			
			boolean flagBaixar = false;
			
			try {
				
				// The update button stays hidden when the version name contains any of four
				// markers or the upper-cased maker name contains a fifth; if a lookup throws,
				// flagBaixar stays false and the button is hidden.
				flagBaixar = !AppBootStrap.getInstance().getPackageInfo().versionName.contains("ALVONIA") && !AppBootStrap.getInstance().getPackageInfo().versionName.contains("GETNET")
						&& !AppBootStrap.getInstance().getPackageInfo().versionName.contains("SUNMI-Homo") && !AppBootStrap.getInstance().getPackageInfo().versionName.contains("CIELO")
						&& !AppBootStrap.getInstance().getFabricanteDispositivo().toUpperCase().contains("CLOVER");
				
			} catch
				
			(Exception ex) {
				
				AppBootStrap.getInstance().logErro(null, ex);
				
			}			
			
			btnBaixarVersao.setVisibility((AppBootStrap.getInstance().isConfigurado() && flagBaixar) ? View.VISIBLE : View.GONE);
			
			btnBaixarVersao.setOnClickListener(arg0 -> AppBootStrap.getInstance().atualizaPdv(false));
			
		}
		
		TextView lbVersaoSoDisp = findViewById(R.id.lbVersaoSoDisp);
		
		if (lbVersaoSoDisp != null)
			lbVersaoSoDisp.setText("S.O.: " + AppBootStrap.getInstance().getArquiteturaSO() + " Modelo Dispositivo: " + AppBootStrap.getInstance().getModeloDispositivo());
		
		Button btnConfgInstalacaoMonitor = findViewById(R.id.btnConfgInstalacaoMonitor);
		
		if (btnConfgInstalacaoMonitor != null) {
			
			btnConfgInstalacaoMonitor.setOnClickListener(v -> {
				
				Intent intent = new Intent(AppBootStrap.getInstance().getActivityContext(), ActivityDaldanorMonitor.class);
				
				AppBootStrap.getInstance().getActivityContext().startActivity(intent);
				
			});
			
			// Hidden by default; it is shown only when the local databases exist.
			btnConfgInstalacaoMonitor.setVisibility(View.GONE);
			
		}
		
		// With the databases present, extra settings fields are added to the screen, either by the
		// core through reflection or by CriaCompDinamicoProd, whose edit texts the save path
		// reads.
		if (pdvIniciadoConfigurado()) {
			
			btnConfgInstalacaoMonitor.setVisibility(View.VISIBLE);
			
			try {
				
				//Interrogando as classes do uso reflection

				MidwarePdvCore mw = MidwarePdvCore.getInstance();
				
				Method metodoCria = mw.getClass().getDeclaredMethod("criaComponentesConfigLocal", Activity.class);
				
				metodoCria.setAccessible(true);				
				
				metodoCria.invoke(mw, this);
				
			} catch
				
			(Exception ex) {
				
				AppBootStrap.getInstance().logErro("Erro ao buscar metodo via reflection: ", ex);				
				
				compDinamicoProd = CriaCompDinamicoProd.getInstance();

				compDinamicoProd.setContexto(this);
				
				compDinamicoProd.criaComponentesTela();
				
			}						
			
		}  
		
	}
	
	private void reinicioApp() {
		
		Intent mStartActivity = getBaseContext().getPackageManager().
				getLaunchIntentForPackage(getBaseContext().getPackageName());
		
		if (mStartActivity != null) {
			
			mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			
			startActivity(mStartActivity);
			
		}
		
		if (AppBootStrap.getInstance().isConfigurado() && pdvIniciadoConfigurado() && 
				AppBootStrap.getInstance().getCodigoLoja() > 0 && AppBootStrap.getInstance().getCodigoPdv() > 0 && !AppBootStrap.getInstance().getGuidPdv().trim()
				
			.isEmpty() && !AppBootStrap.getInstance().getServidor().replace("http://", "").trim().isEmpty()) {  
			
			finish();
			
			System.exit(0);
			
		}
		
	}
	
	/**
	 * A null control adds nothing; empty text stores vlrPadrao as given, e.g. Integer -1 for
	 * "codigo_loja", and any other text is stored as a String.
	 */
	private void atualizaProp(Properties properties, String chave, EditText controle, Object vlrPadrao) {
		
		if (controle != null && controle.getText() != null) {
			
			if (controle.getText().toString().isEmpty())
				properties.put(chave, vlrPadrao);
			else
				properties.put(chave, controle.getText().toString());
			
		}
		
	}
	
	/**
	 * Saves the four main fields, adding NF, COO and debugger values in the fallback path, then
	 * restarts the PDV when configured. The activity result reports restart, plus an "error" extra
	 * if initialisation failed.
	 */
	private void atualizaConfigs() {
		
		Properties properties = new Properties();
		
		atualizaProp(properties, "servidor", edtServidor, "");		
		atualizaProp(properties, "codigo_loja", edtLoja, -1);
		atualizaProp(properties, "codigo_pdv", edtPdv, -1);
		atualizaProp(properties, "guid_pdv", edtGuid, "");
		
		if (pdvIniciadoConfigurado()) {
			
			try {
				
				//Interrogando as classes do uso reflection

				MidwarePdvCore mw = MidwarePdvCore.getInstance();
				
				Method metodoAtualiza = mw.getClass().getDeclaredMethod("atualizaConfigBootstrap", Properties.class);		
				
				metodoAtualiza.setAccessible(true);	
				
				metodoAtualiza.invoke(mw, properties);
				
			} catch
				
			(Exception ex) {					
				
				AppBootStrap.getInstance().logErro("Erro ao buscar metodo via reflection: ", ex);				
				
				// The NF, COO and debugger keys are added only when onCreate's fallback created
				// compDinamicoProd.
				if (compDinamicoProd != null) {
					atualizaProp(properties, "numero_nf", compDinamicoProd.getEditTextNf(), "");
					atualizaProp(properties, "ultimo_coo", compDinamicoProd.getEditTextCoo(), "");
					atualizaProp(properties, "debugger", compDinamicoProd.getEditTextDebugger(), "");
					atualizaProp(properties, "debugger_dao", compDinamicoProd.getEditTextDebuggerDao(), "");
				}
				
				AppBootStrap.getInstance().atualizaConfigLocal(properties);
				
			}		
			
		} else {		
			
			AppBootStrap.getInstance().atualizaConfigLocal(properties);
			
		}
		
		Intent intent = new Intent();
		
		intent.putExtra("result", "restart");
		
		if (AppBootStrap.getInstance().isConfigurado()) {
			
			try {
				
				// An ExceptionInInitializerError here becomes an "error" extra; a cause mentioning
				// "Failed to connect" gets a fixed message, and RESULT_OK is still set.
				AppBootStrap.getInstance().restartPdv();
				
			} catch
				
				(ExceptionInInitializerError ex) {
				
				if (ex.getException().getMessage() != null) {
					
					if (ex.getException().getMessage().contains("Failed to connect"))						
						intent.putExtra("error", "Falha ao carregar o PDV, por favor verifique se as configurações estão corretas ou se o servidor esta online.");
					else						
						intent.putExtra("error", ex.getException().getMessage());			
					
				} else				
					intent.putExtra("error", ex.getMessage());
				
			}
			
			setResult(RESULT_OK, intent);			
			
		} else {			
			// When not configured the caller gets RESULT_CANCELED even though the settings were
			// saved.
			setResult(RESULT_CANCELED, intent);
		}			
	}
	
	
	/**
	 * Returns false at once when not configured. Otherwise each non-empty field is compared with
	 * the stored value; an empty field counts as unchanged. For example, stored PDV 3 and field
	 * "4" differ, so the dialog is shown and true is returned.
	 */
	private boolean msgRestartApp() {
		
		boolean result = false;
		
		if (!AppBootStrap.getInstance().isConfigurado())
			return result;
		
		final String strPdv = edtPdv.getText().toString();
		final String strLoja = edtLoja.getText().toString();
		final String strGuid = edtGuid.getText().toString();
		final String strServidor = edtServidor.getText().toString();
		boolean flagCfg = false;
		
		if (pdvIniciadoConfigurado()) {
			
			int nf = 0;
			int coo = 0;
			
			try {
				
				//Interrogando as classes do uso reflection

				MidwarePdvCore mw = MidwarePdvCore.getInstance();
				
				Method metodoVerifica = mw.getClass().getDeclaredMethod("verificaCfgCooNfNFe");		
				
				metodoVerifica.setAccessible(true);	
				
				Object object = metodoVerifica.invoke(mw);	    	
				
				// A null result from the core check counts as no change.
				flagCfg = object == null ? false : (boolean) object;					
				
			} catch
				
			(Exception ex) {					
				
				AppBootStrap.getInstance().logErro("Erro ao buscar metodo via reflection: ", ex);				
				
				// Fallback check: an empty or zero NF or COO field is not compared; field "120"
				// against stored NF "119" sets flagCfg.
				String strNf = compDinamicoProd == null ? "" : compDinamicoProd.getEditTextNf().getText().toString();
				String strCoo = compDinamicoProd == null ? "" : compDinamicoProd.getEditTextCoo().getText().toString();
				
				if (!strNf.isEmpty())
					nf = Integer.parseInt(strNf);
				
				if (!strCoo.isEmpty())
					coo = Integer.parseInt(strCoo);				
				
				flagCfg = ((nf != 0 && Integer.parseInt(AppBootStrap.getInstance().getNumeroNf()) != nf) || (coo != 0 && Integer.parseInt(AppBootStrap.getInstance().getUltimoCoo()) != coo));
				
			}						
			
		}
		
		
		if ((!strPdv.isEmpty() && AppBootStrap.getInstance().getCodigoPdv() != Integer.parseInt(strPdv)) || 
			
			(!strLoja.isEmpty() && AppBootStrap.getInstance().getCodigoLoja() != Integer.parseInt(strLoja)) ||
			
			(!strGuid.isEmpty() && !AppBootStrap.getInstance().getGuidPdv().equals(strGuid)) || (!strServidor.isEmpty() && !AppBootStrap.getInstance().getServidor().equals(strServidor)) ||
			
			flagCfg) {
			
			result = true;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityConfigInstalacao.this);
			
			builder.setTitle("Daldanor Pdv Mobile");
			
			builder.setMessage("Dados importantes alterados como Loja, PDV, GUID, Servidor, NF ou Último COO. O aplicativo será fechado e deverá ser aberto novamente para uso. Deseja confirmar os dados?");
			
			// Confirmar saves, clears the data queue (a failure there is only logged), and
			// restarts; Cancelar keeps the edits unsaved.
			builder.setPositiveButton("Confirmar", (dlg, which) -> {
				
				atualizaConfigs();
				
				try {					
					
					AppBootStrap.getInstance().limpaFilaDados();					
					
					
				} catch (Exception ex) {
					
					AppBootStrap.getInstance().logErro(null, ex);
					
				}				
				
				reinicioApp();				
				
			});
			
			builder.setNegativeButton("Cancelar", (dlg, which) -> dlg.dismiss());
			
			AlertDialog dialog = builder.create();
			
			dialog.setCancelable(false);
			
			// The tinted background is applied only when the dialog has a window.
			if (dialog.getWindow() != null)
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffecb8")));
			
			dialog.show();
			
		}
		
		return result;
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Only request code 1 is acted on: if its first permission is granted, Bluetooth devices
		// are listed.
		switch (requestCode) {
			
			case 1:				
				
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {					
					
					AppBootStrap.getInstance().listaDispBluetooth();					
					
				}				
				
				
				break;
		}
		
	}
	
	
	/**
	 * Lists the entries of the logs folder under AppBootStrap's file dir, each shown by its name
	 * only; if it is missing or empty, a toast is shown instead.
	 */
	private void listaPastasSomenteVisualizacao() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("Visualizar logs");		
		
		File[] arrayFolder = new File(AppBootStrap.getInstance().getFileDir() + File.separator + "logs").listFiles();
		
		if (arrayFolder != null && arrayFolder.length != 0) {			
			
			ArrayAdapter<File> arrayAdapter = new ArrayAdapter<File>(AppBootStrap.getInstance().getActivityContext(), android.R.layout.simple_list_item_single_choice, arrayFolder) {
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					
					// Obtém a view padrão
					View view = super.getView(position, convertView, parent);
					
					// Obtém o item correspondente na sua lista
					File file = arrayFolder[position];
					
					// Personaliza a view com base no item
					TextView texto = (TextView) view.findViewById(android.R.id.text1);
					
					if (texto != null) {						
						texto.setText(file.getName());						
					}
					
					return view;
					
				}
				
			};
			
			// The null listener means a tap only checks the row; the list view listener set after
			// create() records the choice.
			builder.setSingleChoiceItems(arrayAdapter, -1, null);
			
			builder.setNeutralButton("Cancelar", (dlg, which) -> dlg.dismiss());
			
			builder.setPositiveButton("Visualizar arquivos", (dlg, which) -> {
				
				if (pastaSelecionada == null) {
					
					Toast.makeText(ActivityConfigInstalacao.this, "Selecione uma pasta para visualizar os arquivos", Toast.LENGTH_LONG).show();
					
				} else {
					
					listaArquivosSomenteVisualizacao(dlg);
					
				}
				
			});
			
			AlertDialog dialog = builder.create();
			
			dialog.setCancelable(false);
			
			// Set after create() so the dialog's list view exists; "Visualizar arquivos" needs
			// this choice first.
			dialog.getListView().setOnItemClickListener((parent, view, position, id) -> pastaSelecionada = arrayFolder[position]);
			
			dialog.show();
			
		} else {			
			
			Toast.makeText(this, "Nenhuma pasta de logs encontrada", Toast.LENGTH_LONG).show();
			
		}
		
	}
	
	/**
	 * Lists the files of pastaSelecionada. If the chosen entry is a plain file, listFiles returns
	 * null and the toast is shown instead.
	 */
	private void listaArquivosSomenteVisualizacao(final DialogInterface dlg) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("Arquivos de log");		
		
		arquivoSelecionado = null;
		
		final File[] arrayFiles = pastaSelecionada.listFiles();
		
		if (arrayFiles != null && arrayFiles.length != 0) {			
			
			ArrayAdapter<File> arrayAdapter = new ArrayAdapter<File>(AppBootStrap.getInstance().getActivityContext(), android.R.layout.simple_list_item_single_choice, arrayFiles) {
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					
					// Obtém a view padrão
					View view = super.getView(position, convertView, parent);
					
					// Obtém o item correspondente na sua lista
					File file = arrayFiles[position];
					
					// Personaliza a view com base no item
					TextView texto = (TextView) view.findViewById(android.R.id.text1);					
					
					if (texto != null)						
						texto.setText(file.getName());						
					
					return view;
					
				}
				
			};
			
			builder.setSingleChoiceItems(arrayAdapter, -1, null);
			
			builder.setNeutralButton("Cancelar", (dlg1, which) -> dlg1.dismiss());
			
			builder.setPositiveButton("Exibir", (dlg12, which) -> {				
				
				if (arquivoSelecionado == null) {					
					
					Toast.makeText(ActivityConfigInstalacao.this, "Selecione um arquivo para visualizar", Toast.LENGTH_LONG).show();
					
				} else {
					
					Intent intentExibeLog = new Intent(ActivityConfigInstalacao.this, ActivityDaldanorExibeLog.class);
					
					intentExibeLog.putExtra("arquivo", arquivoSelecionado.getAbsolutePath());
					
					startActivity(intentExibeLog);
					
				}
				
			});
			
			AlertDialog dialog = builder.create();
			
			dialog.setCancelable(false);
			
			// Selecting a file is required before "Exibir". The path goes to ActivityDaldanorExibeLog
			// in the "arquivo" extra.
			dialog.getListView().setOnItemClickListener((parent, view, position, id) -> arquivoSelecionado = arrayFiles[position]);
			
			dialog.show();
			
			// The folder dialog closes only once the file list opens, so after the toast another
			// folder can be picked.
			dlg.dismiss();
			
		} else {			
			
			Toast.makeText(this, "Nenhum arquivo encontrado nesta pasta", Toast.LENGTH_LONG).show();
			
		}
		
	}
	
}
