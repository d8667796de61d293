/*
 * Hosts the main PDV screen or, when startup reports a failure, an error panel. onCreate merges
 * the error passed in the intent with the bootstrap's event-loop error. With no error, it detects
 * displays and places each screen the bootstrap created either in the root layout or on a
 * secondary presentation display. It then hands the scanner launcher and this activity to the
 * bootstrap. The error panel offers maintenance access to the installation settings, whose result
 * returns through the config launcher, and a reset of stored crash data that restarts the splash
 * screen.
 */
package daldanor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;

import daldanor.pdv.DaldanorApplication;
import daldanor.pdv.DaldanorScannCamera;
import daldanor.pdvmobile.R;
import daldanor.tela.GerenciadorTelas;
import daldanor.tela.SegundaTela;

import br.com.daldanor.pdvmidware.AppBootStrap;
import br.com.daldanor.pdvmidware.TelaMidware;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.LocalDate;

public class ActivityPrincipal extends ActivityPadrao {

	/**
	 * Static so that onDestroy can dismiss it. It stays null when no presentation display is
	 * found, and then setPainelMonitor puts every screen on the main display.
	 */
	private static SegundaTela segundaTela;
	/**
	 * Holds the last screen view sent to the secondary display.
	 */
	public static View segundoDisplay;
	private RelativeLayout primeiraTela;
	private final GerenciadorTelas gerenciadorTelas = GerenciadorTelas.getInstance();
	
	/**
	 * Each scan result's contents are queued into the bootstrap as input. The camera helper
	 * receives this launcher in onCreate.
	 */
	private final ActivityResultLauncher<ScanOptions> activityResultLauncherScanner = registerForActivityResult(new ScanContract(),
			result -> {
		    AppBootStrap.getInstance().insereDadoFila(result.getContents());
	});

	/**
	 * Receives the installation settings result. A cancelled result carrying a non-empty error
	 * reopens the error panel with it. An OK result hides every error view and, when
	 * pdvIniciadoConfigurado() reports false, closes this activity with RESULT_OK so its caller
	 * resumes.
	 */
	ActivityResultLauncher<Intent> activityResultLauncherConfig = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), result -> {

		if (result.getResultCode() == Activity.RESULT_CANCELED) {

			Intent data = result.getData();
			if (data != null) {
				String error = data.getStringExtra("error");
				boolean crash = data.getBooleanExtra("crash", false);
				if (error != null && !error.isEmpty()) {

					exibeErro(error, crash);
				}
			}
		}
		if (result.getResultCode() == Activity.RESULT_OK) {

            Button btnAlterarDados = findViewById(R.id.btnAlterarDados);
            Button btnStackTrace = findViewById(R.id.btnStackTrace);
            TextView tvError = findViewById(R.id.tvError);
            ConstraintLayout constraintLayoutErro = findViewById(R.id.layoutErro);

            btnAlterarDados.setVisibility(View.GONE);
            btnStackTrace.setVisibility(View.GONE);
            tvError.setVisibility(View.GONE);
            constraintLayoutErro.setVisibility(View.GONE);

			if (!pdvIniciadoConfigurado()) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout);
		// Initialised with the application context here, then again with this activity in initTela
		// on the normal path.
		gerenciadorTelas.init(AppBootStrap.getInstance().getAppContext());

		primeiraTela = findViewById(R.id.layout_principal_tela);
		// A zero-size field with no input type is added and asked for focus, so focus rests on a
		// view that shows nothing.
		EditText temp = new EditText(getApplicationContext());
		temp.setId(View.generateViewId());
		temp.requestFocus();
		temp.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		temp.setInputType(InputType.TYPE_NULL);
		primeiraTela.addView(temp);

		Intent intent = getIntent();
		String error = intent.getStringExtra("error");
		boolean crash = intent.getBooleanExtra("crash", false);

		// Event-loop errors are appended after any intent error; with no intent error the text
		// becomes just the loop error. Any non-null result, even an empty intent extra, selects
		// the error panel.
		String erroLoopEvento = AppBootStrap.getInstance().getErroLoopEventos();
		if (erroLoopEvento != null && !erroLoopEvento.isEmpty()) {
			error = (error != null ? error : "") + erroLoopEvento;
		}
		
		if (error != null) {
			exibeErro(error, crash);
		} else {
			// initTela must run first because setPainelMonitor reads segundaTela, which initTela
			// creates when a secondary display exists.
			initTela();
			for (TelaMidware telaSecundaria : AppBootStrap.getInstance().getTelasCriadas()) {
				setPainelMonitor(telaSecundaria);
			}
			
			AppBootStrap.getInstance().atualizaPdv(true);
			DaldanorScannCamera.getInstance().setLauncher(activityResultLauncherScanner);
			setResultActivityReflection();
		}
	}

	/**
	 * Fills the error panel. When the text holds a segment between the markers message: and
	 * causeMessage: on a single line, that segment's cause is shown along with a button that
	 * toggles to the full text. Otherwise the full text is shown and the toggle is hidden.
	 */
	private void exibeErro(String error, boolean crash) {
		Button btnStackTrace;
		TextView tvError = findViewById(R.id.tvError);
        ConstraintLayout layoutErro = findViewById(R.id.layoutErro);
		Button btnAlterarDados = findViewById(R.id.btnAlterarDados);
		btnStackTrace = findViewById(R.id.btnStackTrace);

		Button btnLimpaCrash = findViewById(R.id.btnLimpaCrash);
		String mensagemBruta = null;

		Pattern pattern = Pattern.compile("message:(.*?)causeMessage:");
		Matcher matcher = pattern.matcher(error);

		if (matcher.find()) {
			mensagemBruta = matcher.group(1).trim();
		} else {
			mensagemBruta = "";
		}

		layoutErro.setVisibility(View.VISIBLE);
		if (mensagemBruta == null || mensagemBruta.isEmpty()) {
			tvError.setText(error);
			btnStackTrace.setVisibility(View.GONE);

		} else {
			btnStackTrace.setVisibility(View.VISIBLE);

			// Example: the segment "Falha: tabela ausente" splits into two parts and shows "tabela
			// ausente"; a segment without a colon is shown whole.
			String[] mensagem = mensagemBruta.split(":");

			tvError.setText(mensagem[mensagem.length > 1 ? 1 : 0].trim());

			btnStackTrace.setOnClickListener(view -> {
				// Each click compares the shown text with the full error to choose which of the
				// two to show next, and relabels the button to match.
				if (tvError.getText() == error) {
					tvError.setText(mensagem[mensagem.length > 1 ? 1 : 0].trim());
					btnStackTrace.setText("Detalhes");
				} else {
					tvError.setText(error);
					btnStackTrace.setText("Causa");
				}
			});
		}
		
		
		btnAlterarDados.setVisibility(View.VISIBLE);
		// Once the device is configured, reaching the settings needs the maintenance password;
		// before that they open directly.
		btnAlterarDados.setOnClickListener(view -> {
			if (AppBootStrap.getInstance().isConfigurado()) {
				mostrarSenhaManutencao();
			} else {
				Intent i = new Intent(ActivityPrincipal.this, ActivityConfigInstalacao.class);
				activityResultLauncherConfig.launch(i);
			}
		});

		// Shown only for a crash error. It erases the stored crash prefs, which the splash screen
		// reads on start, then after half a second restarts the splash screen in a fresh task.
		btnLimpaCrash.setVisibility(crash ? View.VISIBLE : View.GONE);
		btnLimpaCrash.setOnClickListener(view -> {

			SharedPreferences prefs = getSharedPreferences("CrashHandlerPrefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			editor.clear();
			editor.apply();
			editor.commit();

			new Handler(Looper.getMainLooper()).postDelayed(() ->
			{
				Intent i = new Intent(getApplicationContext(), DaldanorActivitySplashScreen.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}, 500);
		});
	}
	
	/**
	 * Builds the password dialog. The OK listener is replaced after show() so a wrong entry keeps
	 * the dialog open. A no-op button is set first because getButton can return the button only if
	 * it was added before show().
	 */
	private void mostrarSenhaManutencao() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Digite a senha de manutenção");

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		builder.setView(input);
		final AlertDialog dialog = builder.create();
		
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialogInterface, i) -> {});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", (dialogInterface, i) -> dialogInterface.dismiss());
		
		dialog.show();

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
			// Accepted only with exactly 14 characters: a fixed six-character prefix, then the
			// current day (two digits), month (two digits) and four-digit year, compared as
			// integers. Non-numeric date characters throw and are handled like a wrong entry.
			String senha = input.getText().toString();

			LocalDate dataAtual = LocalDate.now();
			
			try {
			    if (senha.length() == 14 && "Velox@".equals(senha.substring(0, 6)) &&
			        Integer.parseInt(senha.substring(6, 8)) == dataAtual.getDayOfMonth() &&
			        Integer.parseInt(senha.substring(8, 10)) == dataAtual.getMonthOfYear() &&
			        Integer.parseInt(senha.substring(10, 14)) == dataAtual.getYear()) {
			    	
					AppBootStrap.getInstance().fechaTeclado();
			    	
					dialog.dismiss();
					Intent i = new Intent(ActivityPrincipal.this, ActivityConfigInstalacao.class);

					activityResultLauncherConfig.launch(i);
			    } else {
			        input.setError("Senha incorreta");
			        Toast.makeText(ActivityPrincipal.this, "Tente novamente", Toast.LENGTH_SHORT).show();
			    }
			} catch (Exception e) {
				AppBootStrap.getInstance().logErro("", e);
				input.setError("Senha incorreta");
			    Toast.makeText(ActivityPrincipal.this, "Tente novamente", Toast.LENGTH_SHORT).show();
			}
			
		});
	}

	/**
	 * A view can have only one parent, so a screen is detached from any former parent before
	 * joining the main layout. Screens for monitor 1, or every screen when no second display
	 * exists, go to the main layout; others become the secondary display's content.
	 */
	private void setPainelMonitor(TelaMidware telaSecundaria) {
		if (telaSecundaria == null) {
			return;
		}
		if (telaSecundaria.getMonitor() == 1 || segundaTela == null) {
			if (telaSecundaria.getTela().getParent() != null) {
				((ViewGroup) telaSecundaria.getTela().getParent()).removeView(telaSecundaria.getTela());
			}

			primeiraTela.addView(telaSecundaria.getTela());

		} else {
			segundoDisplay = telaSecundaria.getTela();
			segundaTela.setLeiaute(telaSecundaria.getTela());
			segundaTela.show();
		}

	}

	/**
	 * Logs every detected display. Then, when a secondary display exists, it creates the
	 * presentation for it and publishes that presentation's context through DaldanorApplication.
	 */
	private void initTela() {
		gerenciadorTelas.init(ActivityPrincipal.this);
		Display[] listaTelas = gerenciadorTelas.getDisplays();
		android.util.Log.e("Display", "Displays identificados: " + listaTelas.length);

		for (Display tela : listaTelas) {
			android.util.Log.e("Display", "Caracteristicas: " + tela);
		}

		Display telaSegundaria = gerenciadorTelas.getPresentationDisplays();
		if (telaSegundaria != null) {
			segundaTela = new SegundaTela(this, telaSegundaria);
			Context contexSegundaTela = segundaTela.getContext();
			DaldanorApplication.setCtxSegunda(contexSegundaTela);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed and cleared so a later instance does not reuse a presentation tied to this
		// destroyed activity.
		if (segundaTela != null) {
			segundaTela.dismiss();
			segundaTela = null;
		}
		super.onDestroy();
	}

	/**
	 * Gives the bootstrap this activity as its context before asking it to set up its result
	 * handling.
	 */
	private void setResultActivityReflection() {

		AppBootStrap.getInstance().setActivityContext(this);
		AppBootStrap.getInstance().setResultActivityReflection();
	}
}
