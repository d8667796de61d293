// Stand-in for the pin-pad vendor's native library (its JNI entry points). It keeps the library's
// state (initialised, open port, language, PIN timeout), answers with the component's status codes
// and records every call with its answer, in order.
package br.com.alvonia.lorvaria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LorvaRiaNative {

    /** Every call made to the library, e.g. "PP_Open 01 -> 0", in the order it came. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static boolean initialised;
    public static String port;
    public static int language = -1;
    public static int gpinTimeout;

    static int record(String call, int status) {
        calls.add(call + " -> " + status);
        return status;
    }

    public static int PP_InitLib() {
        initialised = true;
        return record("PP_InitLib", 0);
    }

    public static int PP_Open(String port) {
        if (!initialised) return record("PP_Open " + port, IPPCompConstants.PP_INVCALL);
        if (LorvaRiaNative.port != null) return record("PP_Open " + port, IPPCompConstants.PP_ALREADYOPEN);
        LorvaRiaNative.port = port;
        return record("PP_Open " + port, 0);
    }

    public static int PP_SetGPinTout(int timeout) {
        if (port == null) return record("PP_SetGPinTout " + timeout, IPPCompConstants.PP_NOTOPEN);
        gpinTimeout = timeout;
        return record("PP_SetGPinTout " + timeout, 0);
    }

    public static int PP_SelectLanguage(int language) {
        if (port == null) return record("PP_SelectLanguage " + language, IPPCompConstants.PP_NOTOPEN);
        LorvaRiaNative.language = language;
        return record("PP_SelectLanguage " + language, 0);
    }
}
