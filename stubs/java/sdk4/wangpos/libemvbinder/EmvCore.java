package sdk4.wangpos.libemvbinder;

// Stand-in for the EMV kernel library's kernel client: forwards to the service's kernel (binder code
// 2). The constructor waits for the service connection.

import android.content.Context;
import android.os.RemoteException;

import wangpos.sdk4.emv.IEmvCoreInterface;

public class EmvCore extends EmvBinder {

    public IEmvCoreInterface mEmvCoreInterface;

    public EmvCore(Context context) {
        EmvBinder.getInstance(context);
        mEmvCoreInterface = IEmvCoreInterface.Stub.asInterface(queryBinder(2));
    }

    public int addCAPK(byte[] capk) throws RemoteException {
        return mEmvCoreInterface.addCAPK(capk);
    }

    public int delAllCAPK() throws RemoteException {
        return mEmvCoreInterface.delAllCAPK();
    }

    public int addAID(byte[] aid) throws RemoteException {
        return mEmvCoreInterface.addAID(aid);
    }

    public int addAID_MC(byte[] aid, byte[] mc) throws RemoteException {
        return mEmvCoreInterface.addAID_MC(aid, mc);
    }

    public int delAllAID() throws RemoteException {
        return mEmvCoreInterface.delAllAID();
    }
}
