// Stand-in for the pin-pad vendor library's component base: holds the context and the thread that
// initialises it, attaches the device API (GEDI) and hands the app's files directory to the native
// library, recording both in LorvaRiaNative.calls.
package br.com.alvonia.lorvaria;

import android.content.Context;

import br.com.alvonia.gedi.GEDI;

public class LorvaRiaBase {

    public Context mContext;
    public Thread mInitializeThread;
    public GEDI mGedi;
    public String mDirectory;

    public LorvaRiaBase(Context context) {
        mContext = context;
    }

    public static void a(LorvaRiaBase owner, GEDI gedi) {
        owner.mGedi = gedi;
        LorvaRiaNative.record("attach GEDI", 0);
    }

    public void SetDirectory() {
        mDirectory = mContext.getFilesDir().getPath();
        LorvaRiaNative.record("SetDirectory " + mDirectory, 0);
    }
}
