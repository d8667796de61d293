// Stand-in for the printer service's progress callback interface, with an in-process Stub.
package com.prints.printerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterCallback extends IInterface {

    void onStart() throws RemoteException;

    void onException(int code, String msg) throws RemoteException;

    void onLength(long current, long total) throws RemoteException;

    void onComplete() throws RemoteException;

    /**
     * Lacks the onTransact of an AIDL-generated Stub, so only in-process calls reach it.
     */
    abstract class Stub extends Binder implements IPrinterCallback {
        private static final String DESCRIPTOR = "com.prints.printerservice.IPrinterCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
