package br.com.alvonia.epwp;

import android.content.Context;

/**
 * EMV entry point, as far as the pin-pad wrapper needs it: init keeps the context. The EMV part
 * (issue 9) owns the full version.
 */
public class Main {

    public static Context context;

    public static void init(Context context) {
        Main.context = context;
    }
}
