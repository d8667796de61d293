/*
 * Waits for base.mInitializeThread to finish and then sends the numeric value of the chosen
 * LANGUAGE to LorvaRiaNative.PP_SelectLanguage, so the selection is never made before that thread
 * has ended.
 */
package app.lorvaria;

import br.com.alvonia.lorvaria.LorvaRiaBase;
import br.com.alvonia.lorvaria.LorvaRiaNative;
import br.com.alvonia.lorvaria.enums.LANGUAGE;

public class BaseLanguageThread extends Thread {

    public final LorvaRiaBase base;
    public final LANGUAGE language;

    public BaseLanguageThread(LorvaRiaBase base, LANGUAGE language) {
        this.base = base;
        this.language = language;
    }

    @Override
    public void run() {
        try {
            // If this thread is interrupted while waiting here, the language is never selected and
            // the exception is only printed.
            this.base.mInitializeThread.join();
            LorvaRiaNative.PP_SelectLanguage(this.language.getValue());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
