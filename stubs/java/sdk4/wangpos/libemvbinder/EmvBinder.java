package sdk4.wangpos.libemvbinder;

// Stand-in for the EMV kernel library's binder-pool client: binds the EMV kernel service (stood in by
// wangpos.sdk4.emv.EmvKernelService), waits until it is connected and hands out its binders by code.
// Binding waits for the connection, so it must not run on the main thread.

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import emv.binder.BinderPoolConnection;
import emv.binder.BinderPoolDeathRecipient;

import wangpos.sdk4.emv.IBinderPool;

public class EmvBinder {
    public static final ComponentName SERVICE =
            new ComponentName("wangpos.sdk4.emv", "wangpos.sdk4.emv.EmvKernelService");

    public static volatile IBinderPool mBinderPool;
    private static EmvBinder sInstance;

    public Context mContext;
    public CountDownLatch mCountDownLatch;
    public volatile boolean mBinderConnected;
    public final IBinder.DeathRecipient mBinderPoolDeathRecipient = new BinderPoolDeathRecipient(this);

    protected EmvBinder() {
    }

    private EmvBinder(Context context) {
        mContext = context.getApplicationContext();
        connectBinderPoolService();
    }

    // A new connection when there is none yet or the last one didn't come up.
    public static EmvBinder getInstance(Context context) {
        synchronized (EmvBinder.class) {
            if (sInstance == null || mBinderPool == null)
                sInstance = new EmvBinder(context);
            return sInstance;
        }
    }

    public synchronized void connectBinderPoolService() {
        mBinderConnected = false;
        mCountDownLatch = new CountDownLatch(1);
        Intent intent = new Intent().setComponent(SERVICE);
        // as on a terminal, the bind fails when the kernel service isn't installed
        if (mContext.getPackageManager().resolveService(intent, 0) == null
                || !mContext.bindService(intent, new BinderPoolConnection(this), Context.BIND_AUTO_CREATE)) {
            Log.e("EmvBinder", "EMV kernel service not found");
            return;
        }
        try {
            mCountDownLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public IBinder queryBinder(int binderCode) {
        IBinderPool pool = mBinderPool;
        if (sInstance == null || !sInstance.mBinderConnected || pool == null)
            return null;
        try {
            return pool.queryBinder(binderCode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }
}
