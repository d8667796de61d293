/*
 * Waits for base.mInitializeThread to finish and then passes the stored timeout to
 * LorvaRiaNative.PP_SetGPinTout, so the native call never runs before that thread has ended.
 */
package app.lorvaria;

import br.com.alvonia.lorvaria.LorvaRiaBase;
import br.com.alvonia.lorvaria.LorvaRiaNative;

public class BaseGpinTimeoutThread extends Thread {

    public final LorvaRiaBase base;
    public final int timeout;

    public BaseGpinTimeoutThread(LorvaRiaBase base, int timeout) {
        this.base = base;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        try {
            // join blocks until the thread ends; if this thread is interrupted while waiting, the
            // timeout is never applied and the exception is only printed.
            this.base.mInitializeThread.join();
            LorvaRiaNative.PP_SetGPinTout(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
