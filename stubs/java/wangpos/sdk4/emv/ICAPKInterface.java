package wangpos.sdk4.emv;

// Stand-in for the EMV kernel service's CA public key record interface (an AIDL interface): one key
// as hex strings, and its flat byte form. In-process only, no proxy.

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICAPKInterface extends IInterface {

    String getArithInd() throws RemoteException;

    String getCheckSum() throws RemoteException;

    String getExpDate() throws RemoteException;

    String getExponent() throws RemoteException;

    int getExponentLen() throws RemoteException;

    String getHashInd() throws RemoteException;

    String getKeyID() throws RemoteException;

    String getModul() throws RemoteException;

    int getModulLen() throws RemoteException;

    String getRID() throws RemoteException;

    int parseByteArray(byte[] data) throws RemoteException;

    String print() throws RemoteException;

    int setArithInd(String value) throws RemoteException;

    int setCheckSum(String checkSum) throws RemoteException;

    int setExpDate(String expDate) throws RemoteException;

    int setExponent(String value) throws RemoteException;

    int setHashInd(String value) throws RemoteException;

    int setKeyID(String value) throws RemoteException;

    int setModul(String value) throws RemoteException;

    int setRID(String value) throws RemoteException;

    byte[] toByteArray() throws RemoteException;

    abstract class Stub extends Binder implements ICAPKInterface {
        private static final String DESCRIPTOR = "wangpos.sdk4.emv.ICAPKInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process has no local interface, so this returns null there, where
         * an AIDL-generated Stub would wrap it in a proxy that forwards each call.
         */
        public static ICAPKInterface asInterface(IBinder obj) {
            return obj == null ? null : (ICAPKInterface) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
