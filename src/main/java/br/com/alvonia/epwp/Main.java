package br.com.alvonia.epwp;

import android.content.Context;

import app.emv.EmvInitThread;

import sdk4.wangpos.libemvbinder.EmvCore;

public class Main {

    public static volatile EmvCore emv;
    public static Context context;

    // Keeps the context and starts the EMV kernel on its own thread: the kernel's constructor waits
    // for the service connection.
    public static void init(Context context) {
        Main.context = context;
        new EmvInitThread().start();
    }
}
