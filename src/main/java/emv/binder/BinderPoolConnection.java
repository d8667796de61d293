/*
 * Completes the binding to the EMV binder pool service. It stores the pool interface in a static
 * field shared through EmvBinder and registers that binder's death recipient. It then flags the
 * connection and releases the latch that a caller waits on.
 */
package emv.binder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import sdk4.wangpos.libemvbinder.EmvBinder;

import wangpos.sdk4.emv.IBinderPool;

public class BinderPoolConnection implements ServiceConnection {

    public final EmvBinder binder;

    public BinderPoolConnection(EmvBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.e("EmvBinder", "mBinderPoolConnection onServiceConnected start 1 --->>>");
        EmvBinder.mBinderPool = IBinderPool.Stub.asInterface(service);
        Log.e("EmvBinder", "mBinderPoolConnection onServiceConnected start 2 --->>>");
        try {
            Log.e("EmvBinder", "mBinderPoolConnection onServiceConnected start 3 --->>>");
            // Registers the death recipient so that BinderPoolDeathRecipient can rebind if the
            // service process dies.
            EmvBinder.mBinderPool.asBinder().linkToDeath(binder.mBinderPoolDeathRecipient, 0);
            Log.e("EmvBinder", "mBinderPoolConnection onServiceConnected start 4 --->>>");
        } catch (RemoteException e) {
            e.printStackTrace();
            // The latch is released even on failure so a waiting thread does not block forever,
            // but mBinderConnected stays false.
            binder.mCountDownLatch.countDown();
            return;
        }

        // The flag is set before countDown, so a thread returning from await sees it.
        binder.mBinderConnected = true;
        binder.mCountDownLatch.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
