/*
 * Fills an about/contact screen with the app version name, the core version and the licensed store
 * name, all taken from AppBootStrap, and wires a button that opens ActivityPoliticaPrivacidade.
 * Each view lookup is null-checked, so a layout that lacks one of these views just skips that
 * field.
 */
package daldanor.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.ImageButton;
import android.widget.TextView;

import daldanor.pdvmobile.R;

import br.com.daldanor.pdvmidware.AppBootStrap;

public class ActivityDaldanorFaleConosco extends ActivityPadrao {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fale_conosco);

        TextView lbVersaoAppValor = (TextView)findViewById(R.id.lbVersaoAppValor);
        if (lbVersaoAppValor != null){
            lbVersaoAppValor.setText(AppBootStrap.getInstance().getPackageInfo().versionName);
        }
        TextView lbVersaoCoreValor = (TextView)findViewById(R.id.lbVersaoCoreValor);
        if (lbVersaoCoreValor != null){
            lbVersaoCoreValor.setText(
                    AppBootStrap.getInstance().getVersaoCore()
            );
        }
        TextView lbLicenca = (TextView)findViewById(R.id.lbLicenca);
        if (lbLicenca != null) {
            try {
                String str = AppBootStrap.getInstance().getNomeLoja();
                SpannableString spannable = new SpannableString("Licenciado para: "+str);
                // 17 is the length of "Licenciado para: ", so the span bolds exactly the store
                // name; e.g. a 6-character name is bolded from 17 to 23.
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 17, str.length()+17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lbLicenca.setText(spannable);
            } catch (Exception e) {
                lbLicenca.setText("");
            }
        }
        ImageButton btnVisualizarPolitica = (ImageButton) findViewById(R.id.button2);
        if (btnVisualizarPolitica != null) {
            btnVisualizarPolitica.setOnClickListener(view -> {
                try {
                    // The intent is built and started from AppBootStrap's activity context rather
                    // than from this activity, and any exception is passed to logErro instead of
                    // escaping the click handler.
                    Intent intent = new Intent(AppBootStrap.getInstance().getActivityContext(),ActivityPoliticaPrivacidade.class);
                    AppBootStrap.getInstance().getActivityContext().startActivity(intent);
                } catch (Exception e) {
                    AppBootStrap.getInstance().logErro(null,e);
                }
            });
        }
    }

}
