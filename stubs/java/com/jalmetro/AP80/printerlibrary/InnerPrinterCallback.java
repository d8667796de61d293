// Stand-in for the vendor printer library's bind callback: told when the printer service is
// connected and when it goes away.
package com.jalmetro.AP80.printerlibrary;

import com.prints.printerservice.IPrinterService;

public abstract class InnerPrinterCallback {

    protected abstract void onConnected(IPrinterService service);

    protected abstract void onDisconnected();
}
