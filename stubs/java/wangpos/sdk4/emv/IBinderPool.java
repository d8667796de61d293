package wangpos.sdk4.emv;

// Stand-in for the EMV kernel service's binder-pool interface (an AIDL interface): hands out the
// service's other binders by code. In-process only: asInterface returns the local object, there is
// no proxy.

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBinderPool extends IInterface {

    IBinder queryBinder(int binderCode) throws RemoteException;

    abstract class Stub extends Binder implements IBinderPool {
        private static final String DESCRIPTOR = "wangpos.sdk4.emv.IBinderPool";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBinderPool asInterface(IBinder obj) {
            return obj == null ? null : (IBinderPool) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
