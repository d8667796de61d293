/*
 * A Runnable that first obtains the EmvBinder singleton for the context. It then queries the pool
 * for binder 4 and stores that binder's interface proxy on the given ExceptPAN object.
 */
package emv.binder;

import android.content.Context;
import android.os.IBinder;

import sdk4.wangpos.libemvbinder.EmvBinder;
import sdk4.wangpos.libemvbinder.ExceptPAN;

import wangpos.sdk4.emv.IExceptPANInterface;

public class ExceptPanConnector implements Runnable {

	public final ExceptPAN pan;
	public final Context context;

	public ExceptPanConnector(ExceptPAN pan, Context context) {
		this.pan = pan;
		this.context = context;
	}

	@Override
	public void run() {
		EmvBinder.getInstance(context);
		IBinder binder = pan.queryBinder(4);
		pan.mIExceptPANInterface = IExceptPANInterface.Stub.asInterface(binder);
	}
}
