/*
 * Wraps a remote CAPK object behind local methods. The constructor first calls
 * EmvBinder.getInstance with the context. It then turns the binder returned by queryBinder(1) into
 * an ICAPKInterface proxy and stores it in mICAPKInterface. Every getter and setter forwards
 * straight to that proxy, so each call crosses the binder and can throw RemoteException. The int
 * results of the setters and of parseByteArray come back from the remote side unchanged. The
 * object keeps no field values of its own, and toByteArray and parseByteArray move the whole
 * record through the proxy in one call.
 */
package sdk4.wangpos.libemvbinder;

import android.content.Context;
import android.os.RemoteException;

import wangpos.sdk4.emv.ICAPKInterface;

public class CAPK extends EmvBinder {

    public CAPK(Context context) {
        // The result of getInstance is discarded; the call is made for its effect before
        // queryBinder is used on the next line.
        EmvBinder.getInstance(context);
        mICAPKInterface = ICAPKInterface.Stub.asInterface(queryBinder(1));
    }

    /**
     * Public and assigned once, in the constructor; every other method dereferences it, so
     * replacing it redirects all later calls.
     */
    public ICAPKInterface mICAPKInterface;

    public String getArithInd() throws RemoteException {
        return mICAPKInterface.getArithInd();
    }

    public String getCheckSum() throws RemoteException {
        return mICAPKInterface.getCheckSum();
    }

    public String getExpDate() throws RemoteException {
        return mICAPKInterface.getExpDate();
    }

    public String getExponent() throws RemoteException {
        return mICAPKInterface.getExponent();
    }

    public int getExponentLen() throws RemoteException {
        return mICAPKInterface.getExponentLen();
    }

    public String getHashInd() throws RemoteException {
        return mICAPKInterface.getHashInd();
    }

    public String getKeyID() throws RemoteException {
        return mICAPKInterface.getKeyID();
    }

    public String getModul() throws RemoteException {
        return mICAPKInterface.getModul();
    }

    public int getModulLen() throws RemoteException {
        return mICAPKInterface.getModulLen();
    }

    public String getRID() throws RemoteException {
        return mICAPKInterface.getRID();
    }

    /**
     * The byte layout is decided by the remote side; this method checks nothing before forwarding.
     */
    public int parseByteArray(byte[] data) throws RemoteException {
        return mICAPKInterface.parseByteArray(data);
    }

    public String print() throws RemoteException {
        return mICAPKInterface.print();
    }

    public int setArithInd(String value) throws RemoteException {
        return mICAPKInterface.setArithInd(value);
    }

    public int setCheckSum(String checkSum) throws RemoteException {
        return mICAPKInterface.setCheckSum(checkSum);
    }

    public int setExpDate(String ExpDate) throws RemoteException {
        return mICAPKInterface.setExpDate(ExpDate);
    }

    public int setExponent(String value) throws RemoteException {
        return mICAPKInterface.setExponent(value);
    }

    public int setHashInd(String value) throws RemoteException {
        return mICAPKInterface.setHashInd(value);
    }

    public int setKeyID(String value) throws RemoteException {
        return mICAPKInterface.setKeyID(value);
    }

    public int setModul(String value) throws RemoteException {
        return mICAPKInterface.setModul(value);
    }

    public int setRID(String value) throws RemoteException {
        return mICAPKInterface.setRID(value);
    }

    public byte[] toByteArray() throws RemoteException {
        return mICAPKInterface.toByteArray();
    }
}
