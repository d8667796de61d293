// Stand-in for the pin-pad vendor library's component (the one whose init also starts EMV); it
// behaves as LorvaRiaBase.
package br.com.alvonia.lorvaria;

import android.content.Context;

public class LorvaRia extends LorvaRiaBase {

    public LorvaRia(Context context) {
        super(context);
    }
}
