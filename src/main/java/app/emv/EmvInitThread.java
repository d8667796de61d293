/*
 * Builds the EmvCore from the application context of Main.context on a background thread and
 * stores it in the static Main.emv.
 */
package app.emv;

import br.com.alvonia.epwp.Main;

import sdk4.wangpos.libemvbinder.EmvCore;

public class EmvInitThread extends Thread {

    @Override
    public void run() {
        Main.emv = new EmvCore(Main.context.getApplicationContext());
    }
}
