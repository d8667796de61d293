/*
 * Base activity for the app's screens: hides the action bar and soft keyboard, tints the status
 * bar with the configured secondary color, and registers itself as the app context on resume. Once
 * the app is configured, it also forwards key-down codes to AppBootStrap.
 */
package daldanor.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import daldanor.pdv.DaldanorApplication;

import br.com.daldanor.pdvmidware.AppBootStrap;

import java.io.File;

public class ActivityPadrao extends AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// esconde titulo da janela
		 if (getSupportActionBar() != null){
			 
			 getSupportActionBar().hide();
			 
		 }		
		 
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);				
		
		String corSecundaria = AppBootStrap.getInstance().getCorSecundaria();
		
		if (corSecundaria != null && !corSecundaria.isEmpty()) {
			
			// Color.parseColor throws for a string it cannot parse.
			int cor = Color.parseColor(corSecundaria);
			
			getWindow().setStatusBarColor(cor);
		}		
		
	}
	
	@Override
	protected void onResume() {
		
		// Registered before super.onResume so the context is current while resuming.
		DaldanorApplication.setAppContext(this);
		
		super.onResume();
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Only ACTION_DOWN is forwarded, so each key press is sent once, and the event is still
		// dispatched normally.
		if (AppBootStrap.getInstance().isConfigurado() && event.getAction() == KeyEvent.ACTION_DOWN)
			AppBootStrap.getInstance().enviaTecla(event.getKeyCode());
		
		return super.dispatchKeyEvent(event);
		
	}
	
	public static void fechaTeclado() {
		
		// Static because it works on AppBootStrap's activity context, not on an instance.
		View view = AppBootStrap.getInstance().getActivityContext().getCurrentFocus();
		
		if (view != null) {
			
			InputMethodManager imm = (InputMethodManager) AppBootStrap.getInstance().getActivityContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
			
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			
		}
		
	}
	
	/**
	 * True only when both pdvCad.db and pdvMov.db exist in this app's database directory.
	 */
	protected boolean pdvIniciadoConfigurado() {
		
		File pdvCad = getDatabasePath("pdvCad.db");
		File pdvMov = getDatabasePath("pdvMov.db");
		return pdvCad.exists() && pdvMov.exists();
		
	}
	
}
