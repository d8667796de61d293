// Stand-in for the printer service's binder interface: the calls the printer helper makes.
// The Stub is an in-process binder; PrinterService implements it.
package com.prints.printerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterService extends IInterface {

    /** Whether the printer has paper. */
    boolean printerPaper(IPrinterCallback callback) throws RemoteException;

    /** Feeds the given number of text lines. */
    void printWrapPaper(int lines, IPrinterCallback callback) throws RemoteException;

    /** 1 when the cover is closed and the printer takes data, 0 when it is open. */
    int printerHSStart(IPrinterCallback callback) throws RemoteException;

    void setPrinterSpeed(int level, IPrinterCallback callback) throws RemoteException;

    void sendRAWData(byte[] data, IPrinterCallback callback) throws RemoteException;

    void sendPackageData(byte[] data) throws RemoteException;

    int updatePrinterState(IPrinterCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPrinterService {
        private static final String DESCRIPTOR = "com.prints.printerservice.IPrinterService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrinterService asInterface(IBinder binder) {
            return binder == null ? null : (IPrinterService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
