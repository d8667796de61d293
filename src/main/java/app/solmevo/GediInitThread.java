/*
 * Fetches the GEDI instance for the given context on a background thread and stores it in the GPOS
 * field a; that assignment happens only when this thread runs.
 */
package app.solmevo;

import android.content.Context;

import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.gpos.GPOS;

public class GediInitThread extends Thread {

    public final GPOS gpos;
    public final Context context;

    public GediInitThread(GPOS gpos, Context context) {
        this.gpos = gpos;
        this.context = context;
    }

    @Override
    public void run() {
        this.gpos.a = (GEDI) GEDI.getInstance(this.context);
    }
}
