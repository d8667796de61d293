/*
 * Waits for comp.mInitializeThread to end and then passes the LANGUAGE's getValue() result to
 * LorvaRiaNative.PP_SelectLanguage, so the selection follows that thread's work.
 */
package app.lorvaria;

import br.com.alvonia.lorvaria.LorvaRia;
import br.com.alvonia.lorvaria.LorvaRiaNative;
import br.com.alvonia.lorvaria.enums.LANGUAGE;

public class LanguageThread extends Thread {

    public final LorvaRia comp;
    public final LANGUAGE language;

    public LanguageThread(LorvaRia comp, LANGUAGE language) {
        this.comp = comp;
        this.language = language;
    }

    @Override
    public void run() {
        try {
            // An interrupt during this wait skips the language selection and only prints the stack
            // trace.
            this.comp.mInitializeThread.join();
            LorvaRiaNative.PP_SelectLanguage(this.language.getValue());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
