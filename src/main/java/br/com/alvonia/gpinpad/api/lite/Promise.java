/*
 * A promise that settles once, through the Controller handed to the constructor's task. Each then,
 * onResolve and onReject call queues a handler together with a fresh child promise. When this
 * promise settles, or a handler is added after it has settled, a drain job posted to the notify
 * executor runs the queued then-handlers first and the settled-handlers second. Each child is then
 * settled from its handler's outcome. If a handler returns a Promise, its child follows that
 * promise. The queues are guarded by this promise's monitor, but the handlers run on the executor.
 */
package br.com.alvonia.gpinpad.api.lite;

import java.util.LinkedList;
import java.util.concurrent.Executor;

public class Promise
{

	public interface OnResolve
	{ Object onResolve(Object value) throws Throwable; };

	public interface OnReject
	{ Object onReject(Object reason) throws Throwable; };

	public interface OnSettled
	{ void onSettled() throws Throwable; };

	/**
	 * Public handle that lets a task settle its promise without reaching the private resolve and
	 * reject.
	 */
	public static final class Controller
	{

		private final Promise promise;

		private Controller(Promise promise)
		{ this.promise = promise; }

		public void resolve(Object value)
		{ promise.resolve(value); }

		public void reject(Object reason)
		{ promise.reject(reason); }

	}

	public interface AsyncTask
	{ void run(Controller controller); };

	private enum State
	{ PENDING, FULFILLED, REJECTED };

	/**
	 * Holds the child promise returned to a caller; the parent settles it during propagation.
	 */
	private static class Pending
	{

		private final Promise controlledPromise;

		public Pending(Promise promise)
		{ this.controlledPromise = promise; }

		public final Promise getControlledPromise()
		{ return controlledPromise; }

		public final void resolve(Object value)
		{ controlledPromise.resolve(value); }

		public final void reject(Object reason)
		{ controlledPromise.reject(reason); }

	}

	private static final class PendingThen
			extends Pending
	{

		private final OnResolve onResolve;
		private final OnReject  onReject;

		public PendingThen(Promise promise, OnResolve onResolve, OnReject onReject)
		{
			super(promise);
			this.onResolve = onResolve;
			this.onReject = onReject;
		}

		public Object onResolve(Object value) throws Throwable
		{ return onResolve.onResolve(value); }

		public Object onReject(Object reason) throws Throwable
		{ return onReject.onReject(reason); }

	}

	private static final class PendingSettled
			extends Pending
	{

		private final OnSettled onSettled;

		public PendingSettled(Promise promise, OnSettled onSettled)
		{
			super(promise);
			this.onSettled = onSettled;
		}

		public void onSettled() throws Throwable
		{ onSettled.onSettled(); }

	}

	/**
	 * Runs each job at once on the calling thread, so promises built without an executor run their
	 * handlers inline, inside resolve or then.
	 */
	private final static Executor DEFAULT_EXECUTOR = Runnable::run;

	private final Executor notifyExecutor;

	private final LinkedList<PendingThen> pendingThenList = new LinkedList<>();
	private final LinkedList<PendingSettled> pendingSettledList = new LinkedList<>();

	private State state = State.PENDING;

	private Object value = null;
	private Object reason = null;

	/**
	 * Uses the default executor, so the promise has already settled when it is returned.
	 */
	public static Promise getResolved(Object value)
	{ return new Promise(controller -> { controller.resolve(value); }); }

	public static Promise getRejected(Object reason)
	{ return new Promise(controller -> { controller.reject(reason); }); }

	/**
	 * The task runs synchronously before the constructor returns; it may settle at once or keep
	 * the Controller and settle later. A null task leaves the promise pending, which is how then
	 * and onSettled create child promises.
	 */
	public Promise(Executor executor, AsyncTask task)
	{
		if (executor == null)
			throw new IllegalArgumentException("Executor cannot be null");
		this.notifyExecutor = executor;
		if (task != null)
			task.run(new Controller(this));
	}

	public Promise(AsyncTask task)
	{ this(DEFAULT_EXECUTOR, task); }

	public final Executor getNotifyExecutor()
	{ return this.notifyExecutor; }

	synchronized private PendingThen pollThen()
	{ return pendingThenList.pollFirst(); }

	synchronized private PendingSettled pollSettled()
	{ return pendingSettledList.pollFirst(); }

	/**
	 * Drains by polling until the queue is empty, so an entry added while the job runs is still
	 * handled. Without onResolve, the value passes to the child unchanged. A thrown Throwable
	 * rejects only that child.
	 */
	private void propagateResolve()
	{
		notifyExecutor.execute(new Runnable() {

			@Override
			public void run() {
				while (true) {
					PendingThen pendingThen = pollThen();
					if (pendingThen == null)
						break;
					if (pendingThen.onResolve != null) {
						try {
							Object newValue = pendingThen.onResolve(value);
							if ((newValue != null) && (newValue instanceof Promise)) {
								((Promise)newValue).then(
									newerValue -> { pendingThen.resolve(newerValue); return null; },
									newerReason -> { pendingThen.reject(newerReason); return null; });
							} else {
								pendingThen.resolve(newValue);
							}
						} catch (Throwable error) {
							pendingThen.reject(error);
						}
					} else {
						pendingThen.resolve(value);
					}
				}
				while (true) {
					PendingSettled pendingSettled = pollSettled();
					if (pendingSettled == null)
						break;
					try {
						pendingSettled.onSettled();
						pendingSettled.resolve(value);
					} catch (Throwable error) {
						pendingSettled.reject(error);
					}
				}
			}

		});
	}

	/**
	 * A value returned by onReject resolves the child rather than rejecting it. For example,
	 * returning "fallback" fulfills the child with "fallback". Without onReject, the reason passes
	 * through as a rejection. Settled-handlers re-reject their child with the original reason
	 * unless they throw.
	 */
	private void propagateReject()
	{
		notifyExecutor.execute(new Runnable() {

			@Override
			public void run() {
				while (true) {
					PendingThen pendingThen = pollThen();
					if (pendingThen == null)
						break;
					if (pendingThen.onReject != null) {
						try {
							Object newReason = pendingThen.onReject(reason);
							if ((newReason != null) && (newReason instanceof Promise)) {
								((Promise)newReason).then(
									newerValue -> { pendingThen.resolve(newerValue); return null; },
									newerReason -> { pendingThen.reject(newerReason); return null; });
							} else {
								pendingThen.resolve(newReason);
							}
						} catch (Throwable error) {
							pendingThen.reject(error);
						}
					} else {
						pendingThen.reject(reason);
					}
				}
				while (true) {
					PendingSettled pendingSettled = pollSettled();
					if (pendingSettled == null)
						break;
					try {
						pendingSettled.onSettled();
						pendingSettled.reject(reason);
					} catch (Throwable error) {
						pendingSettled.reject(error);
					}
				}
			}

		});
	}

	/**
	 * A second settle attempt, from either resolve or reject, throws IllegalStateException.
	 * Propagation is posted while the lock is held; with the inline executor, handlers therefore
	 * run on this thread with the monitor re-entered.
	 */
	synchronized private void resolve(Object value)
	{
		if (state != State.PENDING)
			throw new IllegalStateException("Already settled");
		this.value = value;
		this.state = State.FULFILLED;
		propagateResolve();
	}

	synchronized private void reject(Object reason)
	{
		if (state != State.PENDING)
			throw new IllegalStateException("Already settled");
		this.reason = reason;
		this.state = State.REJECTED;
		propagateReject();
	}

	/**
	 * Both callbacks null is refused. If the promise has already settled, a drain is posted at
	 * once so the late handler still runs. The child uses the same executor.
	 */
	synchronized public final Promise then(OnResolve onResolve, OnReject onReject)
	{
		if ((onResolve == null) && (onReject == null))
			throw new IllegalArgumentException("onResolve and onReject are both null");
		PendingThen pendingThen =
			new PendingThen(new Promise(notifyExecutor, null), onResolve, onReject);
		pendingThenList.add(pendingThen);
		if (state == State.FULFILLED) {
			propagateResolve();
		} else if (state == State.REJECTED) {
			propagateReject();
		}
		return pendingThen.getControlledPromise();
	}

	/**
	 * Rejections pass through to the returned promise unchanged.
	 */
	synchronized public final Promise onResolve(OnResolve onResolve)
	{
		if (onResolve == null)
			throw new IllegalArgumentException("onResolve cannot be null");
		return then(onResolve, null);
	}

	synchronized public final Promise onReject(OnReject onReject)
	{
		if (onReject == null)
			throw new IllegalArgumentException("onReject cannot be null");
		return then(null, onReject);
	}

	/**
	 * If the promise is already settled, nothing is queued. The returned promise uses the default
	 * executor, so the callback runs on notifyExecutor, but that promise's own handlers run inline
	 * on whichever thread settles it.
	 */
	synchronized public final Promise onSettled(OnSettled onSettled)
	{
		if (onSettled == null)
			throw new IllegalArgumentException("onSettled cannot be null");
		if (state != State.PENDING) {
			return new Promise(controller -> {
				notifyExecutor.execute(() -> {
					try {
						onSettled.onSettled();
						if (state == State.FULFILLED) {
							controller.resolve(value);
						} else {
							controller.reject(reason);
						}
					} catch (Throwable cause) {
						controller.reject(cause);
					}
				});
			});
		}
		PendingSettled pendingSettled = new PendingSettled(new Promise(notifyExecutor, null), onSettled);
		pendingSettledList.add(pendingSettled);
		return pendingSettled.getControlledPromise();
	}

}
