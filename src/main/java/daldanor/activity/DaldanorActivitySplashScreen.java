/*
 * Drives startup. It reads a stored crash error and runs the installation settings when the device
 * is not configured. Otherwise it downloads and starts the PDV core on a background thread before
 * building the screen layout. Every outcome is passed to ActivityPrincipal, through the same
 * result launcher used for the settings, as an error text (null on success) plus a crash flag.
 * Static flags carry startup state across instances, so a recreated splash screen neither reloads
 * a started PDV nor starts a second load. Progress rows shown during startup are built by static
 * helpers on the bootstrap's current activity.
 */
package daldanor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import daldanor.pdv.DaldanorApplication;
import daldanor.pdv.DaldanorDownloadCore;
import daldanor.pdvmobile.R;

import br.com.daldanor.pdvmidware.AppBootStrap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DaldanorActivitySplashScreen extends ActivityPadrao {

	/**
	 * Layout text handed to the bootstrap's iniciaTela; public and static so it outlives this
	 * activity.
	 */
	public static String leiauteTela;
	/**
	 * Set when a result shows the PDV is not started, and passed to iniciaPdvCore on the next
	 * load.
	 */
	private static boolean recarregaInicialize;
	private static boolean pdvIniciado;
	/**
	 * Volatile because the loader thread clears it while onResume on the main thread reads it; it
	 * prevents a second concurrent load.
	 */
	private static volatile boolean carregandoPdv;

	private boolean erro;
	private String msgErro;
	private String error;

	/**
	 * Cleared after the settings are cancelled so onResume does not reopen them behind the closing
	 * dialog.
	 */
	private boolean iniciaConfiguracao = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_daldanor_splash_screen);

		// Non-empty only after a crash was stored; the error panel's reset button clears these
		// prefs.
		SharedPreferences prefs = getSharedPreferences("CrashHandlerPrefs", MODE_PRIVATE);
		error = prefs.getString("error", null);
	}


	/**
	 * Shared by the settings and by ActivityPrincipal. A cancelled result from either one shows a
	 * non-cancelable dialog whose OK closes the whole task. Otherwise, an error extra sends the
	 * user back to the error panel. A result with no error resets the error state and records
	 * whether the PDV is now started.
	 */
	private final ActivityResultLauncher<Intent> activityResult = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), result -> {

		if (result.getResultCode() == Activity.RESULT_CANCELED) {

			iniciaConfiguracao = false;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Velox Pdv Mobile");
			builder.setMessage("A configuração inicial do aplicativo não está completa");

			builder.setPositiveButton("OK", (dialog, id) -> {
				dialog.dismiss();
				finishAffinity();
			});

			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.show();

			erro = false;
			msgErro = null;

		} else {
			if (result.getData() != null && result.getData().hasExtra("error")) {
				String error = result.getData().getStringExtra("error");
				startActivity(error, this.error != null && !this.error.isEmpty());

			} else {
				erro = false;
				msgErro = null;
				pdvIniciado = pdvIniciadoConfigurado();
				recarregaInicialize = !pdvIniciadoConfigurado();
			}
		}
	});

    @Override
	protected void onResume() {
    	Log.i("DaldanorDownloadCore" ,"resume");

		AppBootStrap.getInstance().getModeloDispositivo();
		super.onResume();
		
		// A stored crash error takes priority: the error panel opens with the crash flag set and
		// no loading happens.
		if (error!= null && !error.isEmpty()) {
			
			startActivity(error, true);
			return;
		}


		if (AppBootStrap.getInstance().isConfigurado()) {
			if (!pdvIniciado) {
				// Checked and set on the main thread before the load starts, so repeated resumes
				// during a load are ignored.
				if (!carregandoPdv) {
					carregandoPdv = true;
					loadPdv();
				}
			} else {
				inicializaTela();
			}
		} else {
			if (iniciaConfiguracao)
				inicializaConfiguracao();
		}
	}

	/**
	 * The loader thread is only created on the UI thread; downloading and starting the core run
	 * off it. A failed bootstrap download clears the loading flag and returns without showing
	 * anything, so the next resume tries again.
	 */
	private void loadPdv() {
		runOnUiThread(() -> {
			Thread thread = new Thread() {
				
		        public void run() {
		        	
		        	try {
		        		DaldanorDownloadCore core = new DaldanorDownloadCore();
		        		if (!core.baixarBootStrap()) {
		        			carregandoPdv = false;
		        			return;
		        		}
		    			
		    			AppBootStrap.getInstance().iniciaBootStrap(getFilesDir().getPath());
		            	// True means another running instance on the network is set up with the
		            	// same PDV, which is reported as an error.
		            	boolean aplicacaoEmUso = AppBootStrap.getInstance().iniciaPdvCore(recarregaInicialize);

		    			if (aplicacaoEmUso) {
		    				msgErro = "Já existe uma aplicação executando configurada com o mesmo Pdv na rede";
		    				erro = true;
		    			}
		    		} catch (Exception e) {
		    			msgErro = retornaTrataErro(e);
						erro = true;
		    		}
		        
		        	// Runs even after an error so the error reaches ActivityPrincipal. pdvIniciado
		        	// is set only on success, and the loading flag is cleared last to allow a
		        	// retry.
		        	inicializaTela();

		        	if (!erro) {
		        		pdvIniciado = true;
		        	}
		        	carregandoPdv = false;
		        }
		    };
		    thread.start();
		});
	}

	private void inicializaConfiguracao() {
		Intent i = new Intent(DaldanorActivitySplashScreen.this, ActivityConfigInstalacao.class);
		activityResult.launch(i);
	}

	/**
	 * Called from the loader thread or from onResume. Checks run in order: application init
	 * failure, layout loading, keyboard type, then screen creation. A failure sets erro and skips
	 * screen creation, though the keyboard message can replace an earlier one. ActivityPrincipal
	 * is always started, with msgErro null on success, and the splash screen closes only when
	 * there is no message.
	 */
	private void inicializaTela() {
		if (!erro) {
			if (DaldanorApplication.throwableInit == null) {
				carregaLeiauteTela();
			} else {
				erro = true;
				msgErro = retornaTrataErro(null);
			}

			if (!AppBootStrap.getInstance().isTecladoAndroid()) {
				erro = true;
				msgErro = "Não é possível utilizar um PDV Mobile com teclado diferente do tipo Android. Por favor, atualize as configurações do PDV";
			}

			if (!erro) {
				try {
					// The progress row marks the screen build as running; alteraItemInicializacao
					// then shows the success or error icon.
					criaItemInicializacao("CRIATELA", "Aguarde montando a tela para o pdv...");

					try {
						AppBootStrap.getInstance().iniciaTela(leiauteTela);
					} catch (Throwable e) {
						AppBootStrap.getInstance().logErro(null, e);
						msgErro = retornaTrataErro(e);
						erro = true;
					}
					alteraItemInicializacao("CRIATELA", erro);
				} catch (Throwable e) {
					alteraItemInicializacao("CRIATELA", true);
					AppBootStrap.getInstance().logErro(null, e);
					msgErro = retornaTrataErro(e);
				}
			}
		}
		
		AppBootStrap.getInstance().logInfo("Versão Mobile = " + AppBootStrap.getInstance().getPackageInfo().versionName);
		
		startActivity(msgErro, error != null && !error.isEmpty());

		if (msgErro == null || msgErro.isEmpty()) {
			finish();
		}
	}

	/**
	 * A named asset overrides the layout from the PDV. Each line is prefixed with a line break, so
	 * the result starts with one: lines a and b become a line break, a, a line break, b.
	 */
	private void carregaLeiauteTela() {

		String pathCompleto = AppBootStrap.getInstance().getNomeLeiaute();
		int codigoPdv = AppBootStrap.getInstance().getCodigoPdv();

		if (pathCompleto != null && !pathCompleto.isEmpty()) {

			try (InputStream inputStream = getAssets().open(pathCompleto)) {

				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

				StringBuilder builder = new StringBuilder();

				String linha;

				while ((linha = bufferedReader.readLine()) != null) {
					builder.append("\n").append(linha);
				}

				inputStream.close();

				leiauteTela = builder.toString();
			} catch (IOException e) {

				msgErro = retornaTrataErro(e);

				erro = true;
			}
		} else {
			try {
				leiauteTela = AppBootStrap.getInstance().telaPdv();
				// A null layout means none is set for this PDV; the message names the code only
				// when it is above zero.
				if (leiauteTela == null) {
					msgErro = "Não foi possível localizar o  PDV, por favor verifique se há um leiaute configurado no PDV "
							+ (codigoPdv > 0 ? codigoPdv : "não condigurado");
					erro = true;
				}
			} catch (Exception e) {
				msgErro = retornaTrataErro(e);
				erro = true;
			}
		}
	}

	/**
	 * Not the framework startActivity. It launches ActivityPrincipal through activityResult so the
	 * result returns here. CLEAR_TOP with SINGLE_TOP reuses an instance already on the stack
	 * instead of stacking another.
	 */
	private void startActivity(String msg, boolean isDebugging) {
		Intent intent = new Intent(this, ActivityPrincipal.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("error", msg);
		intent.putExtra("crash", isDebugging);

		activityResult.launch(intent);
	}

	/**
	 * Turns a failure into a user message taken from the root cause's message. A null argument
	 * means the failure stored in DaldanorApplication.throwableInit, so callers pass null only
	 * when that is set. The first matching fragment wins, and the last two checks test the cause's
	 * toString, which includes its class name. Unmatched messages, possibly null, are returned
	 * unchanged. The original throwable, not its root, is logged.
	 */
	public String retornaTrataErro(Throwable throwable) {
		
		String msg = null;
		Throwable e = null;
		
		if (throwable == null) {
			e = getThrowable(DaldanorApplication.throwableInit);
		} else {
			e = getThrowable(throwable);
		}
		
		msg = e.getMessage();
		
		if (msg != null && msg.contains("HTTP Status 404 – Não Encontrado")) {
			msg = "Não foi possível localizar a última carga, efetue novamente no Velox PDV Server e reinicie o aplicativo";
		} else if (msg != null && msg.contains("failed to connect to")) {
			msg = "Não foi possível conectar ao servidor configurado";
		} else if(msg != null && msg.contains("no such table")) {
			msg = "Não foi possível criar o banco de dados ou localizar a última carga, verifique se a LOJA e/ou PDV configurados estão corretos ou efetue novamente no Velox PDV Server e reinicie o aplicativo";
		} else if(msg != null && msg.contains("nullpointer")) {
			msg = "Erro interno: " + msg;
		} else if(msg != null && e.toString().contains("com.google.gson")) {
			msg = "Não foi possível criar o leiaute configurado de acordo com o seguinte erro: " + msg;
		} else if(msg != null && e.toString().contains("IllegalStateException")) {
			msg = "Não foi possível iniciar o PDV devido a uma incompatibilidade de campos do banco de acordo com o seguinte erro : " + msg;
		}
		
		AppBootStrap.getInstance().logErro("Class = " + this, throwable);

		return msg;
	}
	
	/**
	 * Follows getCause until none remains or a cause points to itself: a RuntimeException wrapping
	 * an IOException wrapping a SocketException returns the SocketException.
	 */
	public Throwable getThrowable(Throwable e2) {
		while (e2.getCause()!=null && e2.getCause()!=e2) {
			e2 = e2.getCause();
		}
		return e2;
	} 

	/**
	 * Builds or reuses a progress row, identified by the tag lyt plus name, inside the current
	 * bootstrap activity's log layout; nothing happens if that layout is absent. Views are built
	 * on the calling thread, which may be the loader thread, but are attached on the UI thread.
	 */
	@SuppressLint("NewApi")
	public static void criaItemInicializacao(String name, String msg) {
		LinearLayout linearLayout = AppBootStrap.getInstance().getActivityContext()
				.findViewById(R.id.layoutLogsSincronizacao);
		if (linearLayout != null) {
			ConstraintLayout layout = linearLayout.findViewWithTag("lyt" + name);
			if (layout == null) {
				TextView lbInicializando = AppBootStrap.getInstance().getActivityContext().findViewById(R.id.lbInicializandoDispositivo);
				// The generic initializing label is hidden once the first row appears.
				if (lbInicializando != null && lbInicializando.getVisibility() == View.VISIBLE) {
					AppBootStrap.getInstance().getActivityContext().runOnUiThread(() -> lbInicializando.setVisibility(View.GONE));
				}

				ConstraintLayout constraintLayout = new ConstraintLayout(
						AppBootStrap.getInstance().getActivityContext());
				ConstraintLayout.LayoutParams layoutParams =
						new ConstraintLayout.LayoutParams(
								ConstraintLayout.LayoutParams.MATCH_PARENT, // Match width
								ConstraintLayout.LayoutParams.WRAP_CONTENT  // Wrap content for height
						);

				constraintLayout.setLayoutParams(layoutParams);
				constraintLayout.setTag("lyt" + name);

				TextView textView = new TextView(AppBootStrap.getInstance().getActivityContext());
				textView.setId(View.generateViewId());
				ConstraintLayout.LayoutParams layoutParamsTextView =
						new ConstraintLayout.LayoutParams(
								ConstraintLayout.LayoutParams.WRAP_CONTENT, // Wrap content for width
								ConstraintLayout.LayoutParams.WRAP_CONTENT  // Wrap content for height
						);
				textView.setLayoutParams(layoutParamsTextView);
				constraintLayout.addView(textView);

				textView.setTextSize(20);
				textView.setTypeface(Typeface.DEFAULT_BOLD);
				textView.setText(msg);
				textView.setTextColor(AppBootStrap.getInstance().getActivityContext().getResources()
						.getColor(R.color.colorPrimaryDark));

				ImageView imageView = new ImageView(AppBootStrap.getInstance().getActivityContext());
				imageView.setId(View.generateViewId());
				imageView.setTag("img" + name);
				// Sizes are in pixels. The icon starts hidden with the success image, and
				// alteraItemInicializacao reveals it.
				LinearLayout.LayoutParams layoutParamsImageView =
						new LinearLayout.LayoutParams(32, 32);

				imageView.setLayoutParams(layoutParamsImageView);
				imageView.setBackgroundResource(R.mipmap.sys_daldanor_correto);
				imageView.setVisibility(View.GONE);
				constraintLayout.addView(imageView);

				ProgressBar progressBar = new ProgressBar(AppBootStrap.getInstance().getActivityContext(),
						null,
						android.R.attr.progressBarStyleLarge);
				progressBar.setId(View.generateViewId());
				progressBar.setTag("pgr" + name);

				LinearLayout.LayoutParams layoutParamsProgressBar =
						new LinearLayout.LayoutParams(32, 32);
				progressBar.setLayoutParams(layoutParamsProgressBar);
				constraintLayout.addView(progressBar);

				progressBar.setIndeterminate(true);
				progressBar.setClickable(false);
				progressBar.setVisibility(View.VISIBLE);

				AppBootStrap.getInstance().getActivityContext().runOnUiThread(() -> {
					linearLayout.addView(constraintLayout);
					linearLayout.invalidate();

					// Constraints are applied only after the row is attached, cloning the row's
					// current children.
					ConstraintSet set = new ConstraintSet();
					set.clone(constraintLayout);
					set.connect(textView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID,
							ConstraintSet.TOP, 0);
					set.connect(textView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
							ConstraintSet.BOTTOM, 0);
					set.connect(textView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID,
							ConstraintSet.START, 0);

					// The icon and the spinner are both pinned to the parent's end, so they share
					// one spot and visibility decides which shows; the text is pinned to the
					// start.
					set.connect(imageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID,
							ConstraintSet.TOP, 0);
					set.connect(imageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
							ConstraintSet.BOTTOM, 0);
					set.connect(imageView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID,
							ConstraintSet.END, 0);

					set.connect(progressBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID,
							ConstraintSet.TOP, 0);
					set.connect(progressBar.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
							ConstraintSet.BOTTOM, 0);
					set.connect(progressBar.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID,
							ConstraintSet.END, 0);

					set.applyTo(constraintLayout);
					constraintLayout.invalidate();

				});
			} else {
				// Calling again with an existing name puts the row back into its running state.
				AppBootStrap.getInstance().getActivityContext().runOnUiThread(() -> {
					ProgressBar Pb = linearLayout.findViewWithTag("pgr" + name);
					ImageView imgview = linearLayout.findViewWithTag("img" + name);
					Pb.setVisibility(View.VISIBLE);
					imgview.setVisibility(View.GONE);
				});
			}
		}
	}

	/**
	 * Finishes a row on the UI thread: the spinner hides and the icon shows the error or success
	 * image. Does nothing if the layout or the row's spinner is missing.
	 */
	public static void alteraItemInicializacao(String name, boolean erro) {

		AppBootStrap.getInstance().getActivityContext().runOnUiThread(() -> {

			LinearLayout linearLayout = AppBootStrap.getInstance().getActivityContext()
					.findViewById(R.id.layoutLogsSincronizacao);
			if (linearLayout != null) {
				ProgressBar Pb = linearLayout.findViewWithTag("pgr" + name);
				ImageView imgview = linearLayout.findViewWithTag("img" + name);

				if (Pb != null) {
					Pb.setVisibility(View.GONE);
					if (imgview != null) {
						imgview.setVisibility(View.VISIBLE);
						imgview.setBackgroundResource(erro ? R.mipmap.sys_daldanor_erro : R.mipmap.sys_daldanor_correto);
					}
				}
			}
		});
	}

}
