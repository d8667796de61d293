package daldanor.tela;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * Knows the device's displays, read again at each init.
 */
public class GerenciadorTelas {

    private static final GerenciadorTelas instance = new GerenciadorTelas();

    private DisplayManager displayManager;

    private GerenciadorTelas() {
    }

    public static GerenciadorTelas getInstance() {
        return instance;
    }

    public void init(Context context) {
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    public Display[] getDisplays() {
        return displayManager == null ? new Display[0] : displayManager.getDisplays();
    }

    /**
     * The first display meant for presentations, else the first one besides the default, or null
     * when there is none.
     */
    public Display getPresentationDisplays() {
        if (displayManager == null)
            return null;
        Display[] telas = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (telas.length > 0)
            return telas[0];
        for (Display tela : displayManager.getDisplays())
            if (tela.getDisplayId() != Display.DEFAULT_DISPLAY)
                return tela;
        return null;
    }

}
