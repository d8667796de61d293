package wangpos.sdk4.emv;

// Stand-in for the EMV kernel service's kernel interface (an AIDL interface): the CA keys and the
// applications (AIDs) the kernel holds. In-process only, no proxy.

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEmvCoreInterface extends IInterface {

    int addCAPK(byte[] capk) throws RemoteException;

    int delAllCAPK() throws RemoteException;

    int addAID(byte[] aid) throws RemoteException;

    int addAID_MC(byte[] aid, byte[] mc) throws RemoteException;

    int delAllAID() throws RemoteException;

    abstract class Stub extends Binder implements IEmvCoreInterface {
        private static final String DESCRIPTOR = "wangpos.sdk4.emv.IEmvCoreInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEmvCoreInterface asInterface(IBinder obj) {
            return obj == null ? null : (IEmvCoreInterface) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
