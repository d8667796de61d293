/*
 * Rewires ConstraintLayout children so that a view sits under a given sibling and spans the parent
 * width. Both methods clone the layout's current constraints, change only the target view and
 * apply the set back. Margins arrive in dp and are scaled to pixels with the activity's display
 * density.
 */
package daldanor.componenteDinamico.helperProd;

import android.app.Activity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

public class ConstraintHelperProd {
    private final Activity contexto;

    public ConstraintHelperProd(Activity contexto) {
        this.contexto = contexto;
    }

    public void aplicaConstraintsVerticais(ConstraintLayout root, View viewAlvo, int idViewAnterior, int margemDpVertical) {
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning first keeps every other child's constraints when applyTo writes the set back;
        // the target view needs an id, since each rule is keyed by it.
        constraintSet.clone(root);
        constraintSet.constrainWidth(viewAlvo.getId(), ConstraintSet.MATCH_CONSTRAINT_SPREAD);
        // The same margin is used above and on both sides; with the width at
        // MATCH_CONSTRAINT_SPREAD, the start and end links make the view fill the parent minus
        // those margins.
        constraintSet.connect(viewAlvo.getId(), ConstraintSet.TOP, idViewAnterior, ConstraintSet.BOTTOM, dpToPx(margemDpVertical));
        constraintSet.connect(viewAlvo.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dpToPx(margemDpVertical));
        constraintSet.connect(viewAlvo.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dpToPx(margemDpVertical));

        constraintSet.applyTo(root);
    }

    public void reAdicionaConstraintVertivais(ConstraintLayout root, View viewAlvo, int idViewAnterior, int margemDpVertical) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(root);
        constraintSet.constrainWidth(viewAlvo.getId(), ConstraintSet.MATCH_CONSTRAINT_SPREAD);
        // Only the top link is cleared and rebuilt, so start and end links from an earlier call
        // stay as they were.
        constraintSet.clear(viewAlvo.getId(), ConstraintSet.TOP);
        constraintSet.connect(viewAlvo.getId(), ConstraintSet.TOP, idViewAnterior, ConstraintSet.BOTTOM, dpToPx(margemDpVertical));
        constraintSet.applyTo(root);
    }

    /**
     * Truncates rather than rounds: at density 1.5, 8 dp gives 12 px and 5 dp gives 7 px from 7.5.
     */
    private int dpToPx(int dp) {
        final float scale = contexto.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

}
