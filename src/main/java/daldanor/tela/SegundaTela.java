/*
 * Shows a caller-supplied view on a secondary display: onCreate inflates the layout and finds its
 * main panel, setLeiaute stores the view, and show attaches it to that panel.
 */
package daldanor.tela;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import daldanor.pdvmobile.R;

public class SegundaTela extends BasePresentation{

    public int state;

    private RelativeLayout painelPrincipal;
    private View viewExibir;

    public SegundaTela(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout);
        painelPrincipal = findViewById(R.id.layout_principal_tela);
    }

    @Override
    public void onSelect(boolean viewShowing) {
    }


    /**
     * The stored view is only attached during the next show call, so set it before showing.
     */
    public void setLeiaute(View view){
        this.viewExibir = view;
    }

    @Override
    public void show() {
        super.show();
        // Checking the parent keeps repeated show calls from adding the same view to the panel
        // twice.
        if (viewExibir != null && viewExibir.getParent() != painelPrincipal){
            painelPrincipal.addView(viewExibir);
        }
    }
}
