/*
 * Builds new input fields and buttons at runtime by copying the look of template views that
 * already exist in the Activity's layout. The two public creators look up a fixed template by its
 * id name and clone it with clonaView. They then give the copy a zero-width ConstraintLayout size
 * and set the caller's hint, text or click listener. Every clone gets a freshly generated id, so
 * constraints can refer to it without clashing with the template. The Activity's content view must
 * already hold the templates when these methods are called.
 */
package daldanor.componenteDinamico;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ComponenteFactoryProd {
    /**
     * Used as the Context for every new view and as the source of resources; templates are
     * searched only in this Activity's current view hierarchy.
     */
    private final Activity contexto;

    public ComponenteFactoryProd(Activity contexto) {
        this.contexto = contexto;
    }

    /**
     * The clone starts with the template's current text, which valor then replaces. The hint goes
     * on the layout, not on the inner field. If the clone has no inner edit text, valor is dropped
     * silently.
     */
    public TextInputLayout criaTextInputComValor(String hint, String valor) {
        TextInputLayout textInput = clonaTextInput();
        textInput.setHint(hint);
        if (textInput.getEditText() != null) {
            textInput.getEditText().setText(valor);
        }
        return textInput;
    }

    public Button criaBotaoComTexto(String texto, View.OnClickListener listener) {
        Button botao = clonaBotao();
        botao.setText(texto);
        // A null listener leaves the button without a click handler instead of failing.
        if (listener != null) {
            botao.setOnClickListener(listener);
        }
        return botao;
    }

    private TextInputLayout clonaTextInput() {
        TextInputLayout modelo = (TextInputLayout) findViewByName("textInputLayout3");
        TextInputLayout novo = (TextInputLayout) clonaView(modelo);
        // Width 0 is MATCH_CONSTRAINT in ConstraintLayout, so the width comes from the horizontal
        // constraints the parent applies. The template's own layout params are not carried over.
        novo.setLayoutParams(new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        return novo;
    }

    private Button clonaBotao() {
        Button modelo = (Button) findViewByName("btnMaisInfo");
        Button novo = (Button) clonaView(modelo);
        novo.setLayoutParams(new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        return novo;
    }

    /**
     * Copies only the properties listed in each branch; listeners, margins and layout params start
     * from defaults. The branch is chosen by runtime type. A Button gets its text styling, a
     * TextInputLayout gets its inner field rebuilt, and any other view keeps just its background
     * and padding.
     */
    public View clonaView(View modelo) {
        if (modelo instanceof Button) {
            Button original = (Button) modelo;
            Button novo = new Button(contexto);
            novo.setId(View.generateViewId());
            // getTextSize returns pixels, so reapplying it with COMPLEX_UNIT_PX keeps the exact
            // size; passing it as sp would scale it a second time.
            novo.setTextSize(TypedValue.COMPLEX_UNIT_PX, original.getTextSize());
            novo.setTextColor(original.getCurrentTextColor());
            // Bold is applied whatever the template's typeface is.
            novo.setTypeface(null, Typeface.BOLD);
            novo.setGravity(original.getGravity());
            if (original.getBackground() != null) {
                // A new drawable from the constant state, then mutated, gives the clone its own
                // instance, so state or tint changes on one button do not show on the template.
                Drawable background = original.getBackground().getConstantState().newDrawable().mutate();
                novo.setBackground(background);
            }
            novo.setPadding(original.getPaddingLeft(), original.getPaddingTop(),
                    original.getPaddingRight(), original.getPaddingBottom());
            return novo;
        } else if (modelo instanceof TextInputLayout) {
            TextInputLayout original = (TextInputLayout) modelo;
            TextInputLayout novo = new TextInputLayout(contexto);
            novo.setId(View.generateViewId());
            novo.setBoxBackgroundMode(original.getBoxBackgroundMode());
            novo.setBoxStrokeColor(original.getBoxStrokeColor());
            novo.setBackground(original.getBackground());
            novo.setPadding(original.getPaddingLeft(), original.getPaddingTop(),
                    original.getPaddingRight(), original.getPaddingBottom());

            if (original.getEditText() != null) {
                // Precondition: the template's inner field must be a TextInputEditText, or this
                // cast throws ClassCastException.
                TextInputEditText editOriginal = (TextInputEditText) original.getEditText();
                TextInputEditText novoEdit = new TextInputEditText(contexto);
                novoEdit.setId(View.generateViewId());
                // The template's current text is copied too; criaTextInputComValor overwrites it
                // afterwards.
                novoEdit.setText(editOriginal.getText());
                novoEdit.setInputType(editOriginal.getInputType());
                novoEdit.setTextColor(editOriginal.getTextColors());
                novoEdit.setTypeface(editOriginal.getTypeface());
                novoEdit.setBackground(editOriginal.getBackground());
                novoEdit.setPadding(editOriginal.getPaddingLeft(), editOriginal.getPaddingTop(),
                        editOriginal.getPaddingRight(), editOriginal.getPaddingBottom());
                // Adding an EditText child to a TextInputLayout makes it the layout's edit text,
                // which getEditText returns later.
                novo.addView(novoEdit);
            }
            return novo;
        } else {
            View novo = new View(contexto);
            novo.setId(View.generateViewId());
            novo.setBackground(modelo.getBackground());
            novo.setPadding(modelo.getPaddingLeft(), modelo.getPaddingTop(),
                    modelo.getPaddingRight(), modelo.getPaddingBottom());
            return novo;
        }
    }

    public View findViewByName(String idName) {
        // getIdentifier returns 0 when the app package has no id resource with this name, and that
        // case becomes an exception. A known id whose view is not in the current layout still
        // yields null from findViewById.
        int resId = contexto.getResources().getIdentifier(idName, "id", contexto.getPackageName());
        if (resId == 0) {
            throw new IllegalArgumentException("ID não encontrado para: " + idName);
        }
        return contexto.findViewById(resId);
    }
}
