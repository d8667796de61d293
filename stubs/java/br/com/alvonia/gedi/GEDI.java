// Stand-in for the device API's entry point (GEDI), only as far as the pin-pad wrapper needs it:
// one instance per process. The device API part (issue 7) owns the full version.
package br.com.alvonia.gedi;

import android.content.Context;

public class GEDI {

    private static GEDI instance;

    public static synchronized GEDI getInstance(Context context) {
        if (instance == null) instance = new GEDI();
        return instance;
    }
}
