/*
 * Mutable holder pairing an int monitor value with an Android View; monitor starts at 0 and the
 * view starts null until set.
 */
package br.com.daldanor.pdvmidware;

import android.view.View;

public class TelaMidware {

    private int monitor;
    private View tela;

    public int getMonitor() {
        return monitor;
    }

    public void setMonitor(int monitor) {
        this.monitor = monitor;
    }

    public View getTela() {
        return tela;
    }

    public void setTela(View tela) {
        this.tela = tela;
    }
}
