/*
 * Waits for comp.mInitializeThread to end and then applies the stored timeout through
 * LorvaRiaNative.PP_SetGPinTout, keeping the native call behind that thread's work.
 */
package app.lorvaria;

import br.com.alvonia.lorvaria.LorvaRia;
import br.com.alvonia.lorvaria.LorvaRiaNative;

public class GpinTimeoutThread extends Thread {

    public final LorvaRia comp;
    public final int timeout;

    public GpinTimeoutThread(LorvaRia comp, int timeout) {
        this.comp = comp;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        try {
            // An interrupt during this wait skips the native call entirely and only prints the
            // stack trace.
            this.comp.mInitializeThread.join();
            LorvaRiaNative.PP_SetGPinTout(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
