package app.lorvaria;

import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.lorvaria.LorvaRiaBase;
import br.com.alvonia.lorvaria.LorvaRiaNative;

public class LorvaRiaBaseInitThread extends Thread {

    public final LorvaRiaBase base;

    public LorvaRiaBaseInitThread(LorvaRiaBase base) {
        this.base = base;
    }

    @Override
    public void run() {
        // Same sequence as LorvaRiaInitThread but for a LorvaRiaBase, with no Main.init afterwards.
        LorvaRiaBase.a(this.base, (GEDI) GEDI.getInstance(this.base.mContext));
        LorvaRiaNative.PP_InitLib();
        this.base.SetDirectory();
        LorvaRiaNative.PP_Open("01");
    }
}
