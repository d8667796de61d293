// Stand-in for the vendor printer library's service binder: binds the printer service
// (com.prints.printerservice.PrinterService) and hands its interface to the callback.
package com.jalmetro.AP80.printerlibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prints.printerservice.IPrinterService;

public class InnerPrinterManager {
    public static final ComponentName SERVICE = new ComponentName("com.prints.printerservice",
            "com.prints.printerservice.PrinterService");
    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    /** Returns whether the bind was started; the callback hears of the service once it is bound. */
    public boolean bindService(Context context, final InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) {
            throw new InnerPrinterException("no context or callback to bind the printer service");
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                callback.onConnected(IPrinterService.Stub.asInterface(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                callback.onDisconnected();
            }
        };
        return context.bindService(new Intent().setComponent(SERVICE), connection, Context.BIND_AUTO_CREATE);
    }
}
