package daldanor.activity;

import android.content.res.AssetManager;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import daldanor.pdvmobile.R;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the privacy policy PDF and copies it to app-specific external storage.
 */
public class ActivityPoliticaPrivacidade extends ActivityPadrao {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_politica_privacidade);

		PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
		
		// Copia o arquivo PDF dos assets para a pasta de arquivos externos do app
		copyAssetToStorage("PoliticaPrivacidade.pdf");

		// Obtém o URI do arquivo PDF copiado
		File pdfFile = new File(getExternalFilesDir(null), "PoliticaPrivacidade.pdf");
		// The returned URI is discarded. The call throws IllegalArgumentException if the provider
		// does not cover the path. The viewer below reads the asset, not the copy.
		FileProvider.getUriForFile(this, getPackageName() + ".provider", pdfFile);

		// Carrega o arquivo PDF dos assets no PDFView
		pdfView.fromAsset("PoliticaPrivacidade.pdf").load();

	}

	/**
	 * Overwrites the copy on each call. An IOException is only printed, so the screen still opens.
	 */
	private void copyAssetToStorage(String fileName) {
		
		AssetManager assetManager = getAssets();
		
		try {
			// Obtém o InputStream do arquivo na pasta assets
			try (InputStream inputStream = assetManager.open(fileName)) {

			// Cria o OutputStream para o arquivo na pasta de arquivos externos do app
			File outputFile = new File(getExternalFilesDir(null), fileName);
			try (OutputStream outputStream = new FileOutputStream(outputFile)) {

			// Copia o conteúdo do InputStream para o OutputStream
			byte[] buffer = new byte[1024];
			int read;
			// read returns -1 at end of stream. Only the bytes actually read are written, so the
			// last partial buffer is not padded.
			while ((read = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, read);
			}

			inputStream.close();
			outputStream.flush();
			outputStream.close();
			}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
}
