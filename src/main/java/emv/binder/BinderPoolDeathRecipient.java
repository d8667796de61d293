/*
 * When the pool service dies, this unhooks its recipient, clears the shared static pool reference
 * and asks the EmvBinder to bind again.
 */
package emv.binder;

import android.os.IBinder;

import sdk4.wangpos.libemvbinder.EmvBinder;

public class BinderPoolDeathRecipient implements IBinder.DeathRecipient {

	public final EmvBinder binder;

	public BinderPoolDeathRecipient(EmvBinder binder) {
		this.binder = binder;
	}

	@Override
	public void binderDied() {
		EmvBinder.mBinderPool.asBinder().unlinkToDeath(binder.mBinderPoolDeathRecipient, 0);
		EmvBinder.mBinderPool = null;
		binder.connectBinderPoolService();
	}
}
