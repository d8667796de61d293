/*
 * Runs the LorvaRia startup on a background thread by attaching the GEDI instance for the
 * component's context, initializing the native library, setting the directory and opening with
 * "01". It then calls Main.init with the same context.
 */
package app.lorvaria;

import br.com.alvonia.epwp.Main;
import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.lorvaria.LorvaRia;
import br.com.alvonia.lorvaria.LorvaRiaNative;

public class LorvaRiaInitThread extends Thread {

    public final LorvaRia comp;

    public LorvaRiaInitThread(LorvaRia comp) {
        this.comp = comp;
    }

    @Override
    public void run() {
        LorvaRia.a(this.comp, (GEDI) GEDI.getInstance(this.comp.mContext));
        LorvaRiaNative.PP_InitLib();
        this.comp.SetDirectory();
        LorvaRiaNative.PP_Open("01");

        // Main.init runs only after all the native setup steps above have returned.
        Main.init(this.comp.mContext);
    }
}
