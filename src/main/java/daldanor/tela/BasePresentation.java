package daldanor.tela;

import android.app.Presentation;
import android.content.Context;
import android.view.Display;

/**
 * Base for the screens shown on a second display.
 */
public abstract class BasePresentation extends Presentation {

    public BasePresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    public abstract void onSelect(boolean viewShowing);

}
