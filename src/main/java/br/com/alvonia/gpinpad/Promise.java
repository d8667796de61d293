/*
 * Implements a single-assignment promise. A value or reason is set once through a Controller.
 * Handlers registered with then, onResolve, onReject and onSettled are queued, then run by a
 * propagation Runnable handed to the notify executor. Each registration creates a derived Promise
 * with no task, wrapped in a Pending record, and the handler's outcome settles it; this is how
 * chains form. Settling, registering and polling the queues all synchronize on the promise,
 * because the queue lists are shared between registering and notifying threads. With the default
 * executor, propagation runs on the settling or registering thread before that call returns.
 */
package br.com.alvonia.gpinpad;

import java.util.LinkedList;
import java.util.concurrent.Executor;

public class Promise
{
    /**
     * Runs each command at once on the calling thread. Because resolve, reject and then start
     * propagation while holding this promise's lock, handlers then also run inside that lock.
     */
    private static final Executor DEFAULT_EXECUTOR = new Executor()
    {
        @Override
        public void execute(Runnable command)
        {
            command.run();
        }
    };

    /**
     * Work given to a constructor. It runs synchronously during construction and settles the
     * promise through the given Controller, either at once or later from elsewhere.
     */
    public interface AsyncTask
    {
        void run(Controller controller);
    }

    /**
     * Returning a Promise makes the derived promise follow it. Any other result, including null,
     * fulfills the derived promise, and a throw rejects it with the throwable.
     */
    public interface OnResolve
    {
        Object onResolve(Object value) throws Throwable;
    }

    /**
     * A non-Promise return fulfills the derived promise, so a rejection handler can recover. A
     * throw rejects it with the throwable.
     */
    public interface OnReject
    {
        Object onReject(Object throwable) throws Throwable;
    }

    /**
     * Runs on either outcome. If it completes, the settled value or reason passes through
     * unchanged; if it throws, the throwable becomes the rejection.
     */
    public interface OnSettled
    {
        void onSettled() throws Throwable;
    }

    /**
     * The only public way to settle a promise, since resolve and reject are private. A second
     * settling call of either kind throws IllegalStateException.
     */
    public static final class Controller
    {
        private final Promise promise;

        private Controller(Promise promise)
        {
            this.promise = promise;
        }

        public void resolve(Object value)
        {
            promise.resolve(value);
        }

        public void reject(Object reason)
        {
            promise.reject(reason);
        }
    }

    private enum State
    {
        PENDING,
        FULFILLED,
        REJECTED
    }

    /**
     * Ties a registered handler to the derived promise it settles. resolve and reject forward to
     * that promise, so its already-settled check still applies.
     */
    private static class Pending
    {
        private final Promise controlledPromise;

        public Pending(Promise controlledPromise)
        {
            this.controlledPromise = controlledPromise;
        }

        public final Promise getControlledPromise()
        {
            return controlledPromise;
        }

        public final void resolve(Object value)
        {
            controlledPromise.resolve(value);
        }

        public final void reject(Object reason)
        {
            controlledPromise.reject(reason);
        }
    }

    private static final class PendingThen extends Pending
    {
        private final OnResolve onResolve;
        private final OnReject onReject;

        public PendingThen(Promise controlledPromise, OnResolve onResolve, OnReject onReject)
        {
            super(controlledPromise);
            this.onResolve = onResolve;
            this.onReject = onReject;
        }

        public Object onResolve(Object value) throws Throwable
        {
            return onResolve.onResolve(value);
        }

        public Object onReject(Object reason) throws Throwable
        {
            return onReject.onReject(reason);
        }
    }

    private static final class PendingSettled extends Pending
    {
        private final OnSettled onSettled;

        public PendingSettled(Promise controlledPromise, OnSettled onSettled)
        {
            super(controlledPromise);
            this.onSettled = onSettled;
        }

        public void onSettled() throws Throwable
        {
            onSettled.onSettled();
        }
    }

    /**
     * FIFO queues of handlers waiting for settlement. Propagation drains them with pollFirst, so
     * each entry runs at most once, in registration order, with then-handlers before
     * settled-handlers.
     */
    private final LinkedList<PendingThen> pendingThenList = new LinkedList<>();
    private final LinkedList<PendingSettled> pendingSettledList = new LinkedList<>();
    /**
     * value is meaningful only in FULFILLED, and reason only in REJECTED.
     */
    private State state = State.PENDING;
    private Object value = null;
    private Object reason = null;
    private final Executor notifyExecutor;

    /**
     * The task runs inside the constructor, so the returned promise is already fulfilled. For
     * example, with the default executor, getResolved(5).then(...) runs the handler before then
     * returns.
     */
    public static Promise getResolved(final Object value)
    {
        return new Promise(new AsyncTask()
        {
            @Override
            public void run(Controller controller)
            {
                controller.resolve(value);
            }
        });
    }

    public static Promise getRejected(final Object reason)
    {
        return new Promise(new AsyncTask()
        {
            @Override
            public void run(Controller controller)
            {
                controller.reject(reason);
            }
        });
    }

    /**
     * Rejects a null executor before anything else. A null task leaves the promise pending; then
     * and onSettled use this to create derived promises that only a Pending settles.
     */
    public Promise(Executor notifyExecutor, AsyncTask task)
    {
        if (notifyExecutor == null)
        {
            throw new IllegalArgumentException("Executor cannot be null");
        }

        this.notifyExecutor = notifyExecutor;

        if (task != null)
        {
            // Runs before the constructor returns. If the task settles synchronously, propagation
            // happens here while both queues are still empty.
            task.run(new Controller(this));
        }
    }

    public Promise(AsyncTask task)
    {
        this(DEFAULT_EXECUTOR, task);
    }

    public final Executor getNotifyExecutor()
    {
        return notifyExecutor;
    }

    /**
     * Synchronized so that a propagation running on another executor thread can drain the list
     * while then and onSettled add to it.
     */
    private synchronized PendingThen pollPendingThen()
    {
        return pendingThenList.pollFirst();
    }

    private synchronized PendingSettled pollPendingSettled()
    {
        return pendingSettledList.pollFirst();
    }

    /**
     * Builds one drain pass over both queues and hands it to the executor. Calling it several
     * times is harmless, because each pass only takes entries that are still queued.
     */
    private void propagateResolve()
    {
        final Runnable propagation = new Runnable()
        {
            @Override
            public void run()
            {
                // fulfilled handler (then)
                PendingThen next;
                while ((next = pollPendingThen()) != null)
                {
                    final PendingThen then = next;

                    if (then.onResolve != null)
                    {
                        try
                        {
                            final Object result = then.onResolve(value);

                            // A Promise result is adopted: the derived promise waits for it and
                            // copies its outcome, instead of being fulfilled with the Promise
                            // object itself.
                            if ((result != null) && (result instanceof Promise))
                            {
                                ((Promise) result).then(new OnResolve()
                                {
                                    @Override
                                    public Object onResolve(Object result)
                                    {
                                        then.resolve(result);
                                        return null;
                                    }
                                }, new OnReject()
                                {
                                    @Override
                                    public Object onReject(Object reason)
                                    {
                                        then.reject(reason);
                                        return null;
                                    }
                                });
                            }
                            else
                            {
                                then.resolve(result);
                            }
                        }
                        catch (Throwable t)
                        {
                            then.reject(t);
                        }
                    }
                    else
                    {
                        // With no fulfillment handler, the value passes straight through to the
                        // derived promise.
                        then.resolve(value);
                    }
                }

                // finally handler (onSettled)
                PendingSettled nextSettled;
                while ((nextSettled = pollPendingSettled()) != null)
                {
                    final PendingSettled onSettled = nextSettled;

                    try
                    {
                        // On success, the derived promise gets the settled value; the callback
                        // itself returns nothing.
                        onSettled.onSettled();
                        onSettled.resolve(value);
                    }
                    catch (Throwable t)
                    {
                        onSettled.reject(t);
                    }
                }
            }
        };

        notifyExecutor.execute(propagation);
    }

    private void propagateReject()
    {
        final Runnable propagation = new Runnable()
        {
            @Override
            public void run()
            {
                // rejected handler (then)
                PendingThen next;
                while ((next = pollPendingThen()) != null)
                {
                    final PendingThen then = next;

                    if (then.onReject != null)
                    {
                        try
                        {
                            final Object result = then.onReject(reason);

                            if ((result != null) && (result instanceof Promise))
                            {
                                ((Promise) result).then(new OnResolve()
                                {
                                    @Override
                                    public Object onResolve(Object result)
                                    {
                                        then.resolve(result);
                                        return null;
                                    }
                                }, new OnReject()
                                {
                                    @Override
                                    public Object onReject(Object reason)
                                    {
                                        then.reject(reason);
                                        return null;
                                    }
                                });
                            }
                            else
                            {
                                // A plain return value fulfills the derived promise, turning the
                                // rejection into a recovery.
                                then.resolve(result);
                            }
                        }
                        catch (Throwable t)
                        {
                            then.reject(t);
                        }
                    }
                    else
                    {
                        // Without a rejection handler, the same reason propagates down the chain.
                        then.reject(reason);
                    }
                }

                // finally handler (onSettled)
                PendingSettled nextSettled;
                while ((nextSettled = pollPendingSettled()) != null)
                {
                    final PendingSettled onSettled = nextSettled;

                    try
                    {
                        onSettled.onSettled();
                        // The settled reason is forwarded after a successful callback, so
                        // onSettled passes a rejection along rather than dropping it.
                        onSettled.reject(reason);
                    }
                    catch (Throwable t)
                    {
                        onSettled.reject(t);
                    }
                }
            }
        };

        notifyExecutor.execute(propagation);
    }

    /**
     * Stores the argument as-is, without adopting a Promise argument. Any second settlement throws
     * IllegalStateException.
     */
    private synchronized void resolve(Object value)
    {
        if (state != State.PENDING)
        {
            throw new IllegalStateException("Already settled");
        }

        this.value = value;
        // State is set before propagation, so handlers added after this point take the
        // already-settled branch in then.
        this.state = State.FULFILLED;
        propagateResolve();
    }

    private synchronized void reject(Object reason)
    {
        if (state != State.PENDING)
        {
            throw new IllegalStateException("Already settled");
        }

        this.reason = reason;
        this.state = State.REJECTED;
        propagateReject();
    }

    /**
     * Refuses both handlers being null. One null handler is allowed and means pass-through for
     * that outcome.
     */
    public final synchronized Promise then(OnResolve onResolve, OnReject onReject)
    {
        if ((onResolve == null) && (onReject == null))
        {
            throw new IllegalArgumentException("onResolve and onReject are both null");
        }

        // The derived promise shares this promise's executor.
        final PendingThen then = new PendingThen(new Promise(notifyExecutor, null), onResolve, onReject);
        this.pendingThenList.add(then);

        // If already settled, drain now, since no later settle call will. While pending, the entry
        // waits for resolve or reject.
        if (this.state == State.FULFILLED)
        {
            propagateResolve();
        }
        else if (this.state == State.REJECTED)
        {
            propagateReject();
        }

        return then.getControlledPromise();
    }

    /**
     * Shortcut for then with only a fulfillment handler; rejections pass through to the returned
     * promise.
     */
    public final synchronized Promise onResolve(OnResolve onResolve)
    {
        if (onResolve == null)
        {
            throw new IllegalArgumentException("onResolve cannot be null");
        }
        return then(onResolve, null);
    }

    /**
     * Shortcut for then with only a rejection handler; fulfilled values pass through unchanged.
     */
    public final synchronized Promise onReject(OnReject onReject)
    {
        if (onReject == null)
        {
            throw new IllegalArgumentException("onReject cannot be null");
        }
        return then(null, onReject);
    }

    public final synchronized Promise onSettled(final OnSettled onSettled)
    {
        if (onSettled == null)
        {
            throw new IllegalArgumentException("onSettled cannot be null");
        }

        // A settled promise never drains its settled queue again. So the callback is scheduled
        // directly on the executor, and the new promise mirrors this promise's outcome.
        if (this.state != State.PENDING)
        {
            return new Promise(notifyExecutor, new AsyncTask()
            {
                @Override
                public void run(final Controller controller)
                {
                    notifyExecutor.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                onSettled.onSettled();

                                if (state == State.FULFILLED)
                                {
                                    controller.resolve(value);
                                }
                                else
                                {
                                    controller.reject(reason);
                                }
                            }
                            catch (Throwable t)
                            {
                                controller.reject(t);
                            }
                        }
                    });
                }
            });
        }

        // While pending, the entry is queued for the next propagation pass; no propagation starts
        // here.
        final PendingSettled pendingSettled = new PendingSettled(new Promise(notifyExecutor, null), onSettled);
        this.pendingSettledList.add(pendingSettled);
        return pendingSettled.getControlledPromise();
    }
}
