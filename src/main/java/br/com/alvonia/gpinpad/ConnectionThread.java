package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

/**
 * Base class for comunicating with physical terminality devices
 */
public abstract class ConnectionThread extends Thread implements Executor {

    /**
     * Represents a listener for monitoring connection and data read/write
     * events
     */
    public interface Listener extends CommandListener {

        /**
         * Called when a connection was open successfully
         * @param sender connection source
         */
        public void onOpen(ConnectionThread sender);

        /**
         * Called when a connection is closed
         * @param sender connection source
         */
        public void onClose(ConnectionThread sender);
    }

    /**
     * Represents a listener for monitoring events of <code>send</code> methods.
     * These methods accept listener and will notify then whenever a command
     * is sended to terminal.
     */
    public interface CommandListener {

        /**
         * Called when a command was sent to the device
         * @param sender connection source
         * @param command command to be sent
         */
        public void onCommandSend(ConnectionThread sender, Command command);

        /**
         * Called when a response was received from the device
         * @param sender connection source
         * @param response read response
         */
        public void onResponseRead(ConnectionThread sender, Response response);

        /**
         * Called when an error occurs
         * @param sender connection source
         * @param ex exception to be thrown
         */
        public void onError(ConnectionThread sender, Throwable ex);

        /**
         * Called when a CAN signal was sent to the device
         * @param sender connection source
         */
        public void onCAN(ConnectionThread sender);

        /**
         * Called when some commands sent to device are not concluded. After
         * this, the execution is freed, but the device still processing the
         * request.
         * @param sender connection source
         * @param command sent command
         */
        public void onBlockTimeout(ConnectionThread sender, Command command);
    }

    /**
     * Implementation of abstract <code>CommandListener</code> class, declared
     * to implement only methods that will be used
     */
    public static class CommandAdapter implements CommandListener {

        @Override
        public void onCommandSend(ConnectionThread sender, Command command) {}

        @Override
        public void onResponseRead(ConnectionThread sender, Response response) {}

        @Override
        public void onError(ConnectionThread sender, Throwable ex) {}

        @Override
        public void onCAN(ConnectionThread sender) {}

        @Override
        public void onBlockTimeout(ConnectionThread sender, Command command) {}
    }

    /**
     * Implementation of abstract <code>Listener</code> class, declared
     * to implement only methods that will be used
     */
    public static class Adapter implements Listener {

        @Override
        public void onCommandSend(ConnectionThread sender, Command command) {}

        @Override
        public void onResponseRead(ConnectionThread sender, Response response) {}

        @Override
        public void onError(ConnectionThread sender, Throwable ex) {}

        @Override
        public void onCAN(ConnectionThread sender) {}

        @Override
        public void onBlockTimeout(ConnectionThread sender, Command command) {}

        @Override
        public void onOpen(ConnectionThread sender) {}

        @Override
        public void onClose(ConnectionThread sender) {}

    }

    /**
     * Helper class to notify <code>Listener</code> listeners based on specified
     * event.
     */
    public static final class Notifier {

        private final ConnectionThread connectionThread;

        public Notifier(ConnectionThread connectionThread) {
            // Notifier calls route through this connection, so the hook still runs before the
            // listeners.
            if (connectionThread == null) {
                throw new IllegalArgumentException("Connection thread cannot be null");
            }
            this.connectionThread = connectionThread;
        }

        public ConnectionThread getConnectionThread() {
            return connectionThread;
        }

        public void notifyOpen() {
            connectionThread.notifyListeners(
                    () -> connectionThread.onOpen(),
                    listener -> listener.onOpen(connectionThread));
        }

        public void notifyClose() {
            connectionThread.notifyListeners(
                    () -> connectionThread.onClose(),
                    listener -> listener.onClose(connectionThread));
        }

        public void notifyCommandSend(Command command) {
            connectionThread.notifyListeners(
                    () -> connectionThread.onCommandSend(command),
                    listener -> listener.onCommandSend(connectionThread, command));
        }

        public void notifyResponseRead(Response response) {
            connectionThread.notifyListeners(
                    () -> connectionThread.onResponseRead(response),
                    listener -> listener.onResponseRead(connectionThread, response));
        }

        public void notifyCAN() {
            connectionThread.notifyListeners(
                    () -> connectionThread.onCAN(),
                    listener -> listener.onCAN(connectionThread));
        }

        public void notifyError(Throwable e) {
            connectionThread.notifyListeners(
                    () -> connectionThread.onError(e),
                    listener -> listener.onError(connectionThread, e));
        }
    }

    /**
     * Helper interface to notify listeners based on specified events.
     */
    private interface ListenerRunnable {

        void run(Listener listener);
    }

    /**
     * Helper interface to notify blocked listeners.
     */
    private interface CommandListenerRunnable {

        void run(CommandListener listener);
    }

    /**
     * Callback invoked when this connection is opened. It is invoked before
     * <code>Listener.onOpen</code> method.
     */
    protected void onOpen() {
    };

    /**
     * Callback invoked when this connection is closed. It is invoked before
     * <code>Listener.onClose</code> method.
     */
    protected void onClose() {
    };

    /**
     * Called when a command was sent to the device. It is invoked before
     * <code>CommandListener.onCommandSend</code> method.
     *
     * @param command command to be sent
     */
    protected void onCommandSend(Command command) {
    }

    /**
     * Called when a response was received from the device. It is invoked before
     * <code>CommandListener.onResponseRead</code> method.
     *
     * @param response read response
     */
    protected void onResponseRead(Response response) {
    }

    /**
     * Called when an error occurs. It is invoked before
     * <code>CommandListener.onError</code> method.
     *
     * @param ex exception to be thrown
     */
    protected void onError(Throwable ex) {
    }

    /**
     * Called when a CAN signal was sent to the device. It is invoked before
     * <code>CommandListener.onCAN</code> method.
     *
     */
    protected void onCAN() {
    }

    /**
     * Called when some commands sent to device are not concluded. After this,
     * the execution is freed, but the device still processing the request.
     * It is invoked before <code>CommandListener.onBlockTimeout</code> method.
     *
     * @param command sent command
     */
    protected void onBlockTimeout(Command command) {
    }

    /**
     * Queue task that open/close this connection resource and terminate itself
     * on <code>close</code> method call or connection error. The single
     * thread running this queue task is guaranteed to be the same as this
     * thread object own.
     */
    private final Utils.TaskQueue taskQueue = new Utils.TaskQueue() {
        // Hook for the queue's stop, so every path that stops the queue (close, failed open, run)
        // also closes the connection.
        @Override
        protected void onStop() {
            closeConnection();
        }
    };

    /**
     * A lazy object to hold <code>connection</code> created when this thread
     * runs.
     */
    private final Utils.Lazy<Connection> connectionLazy = new Utils.Lazy<Connection>() {

        @Override
        protected Connection init() {
            try {
                // Runs on the first connectionLazy.get() call, which run() makes on this thread.
                // The onOpen notifications are only queued on notifyExecutor, so listeners may see
                // them after this method has returned.
                Connection connection = getConnectionInstance();
                notifyListeners(
                        () -> onOpen(),
                        listener -> listener.onOpen(ConnectionThread.this));
                return connection;
            } catch (Throwable e) {
                // A failed open is reported as an error, never as onOpen. Returning null makes
                // getConnection() return null from then on.
                notifyListeners(
                        () -> onError(e),
                        listener -> listener.onError(ConnectionThread.this, e));
                // Stopping here keeps run() from serving tasks for a connection that never opened.
                taskQueue.stop();
                return null;
            }
        }
    };

    /**
     * Collection of registered listeners. The mutex to protect this list is
     * the collection itself.
     *
     * Note that a <code>LinkedHashSet</code> is required because it presents
     * "predictable" iteration, guaranteeing order of a <code>HashSet</code>
     * while uniquiness of a <code>Set</code> interface.
     */
    private final LinkedHashSet<Listener> listeners = new LinkedHashSet<>();

    /**
     * Executes the specified <code>Runnable</code> and then the
     * <code>ListenerRunnable</code> for all registred listeners, both on the
     * notify executor.
     *
     * @param runnable must not block to not create a bottleneck in this
     * connection processing
     * @param listenerRunnable will be run for each registered listener
     */
    private void notifyListeners(Runnable runnable, ListenerRunnable listenerRunnable) {
        // Two separate executor tasks: the subclass hook first, then all listeners. They only run
        // in that order if notifyExecutor runs tasks in submission order.
        notifyExecutor.execute(runnable);
        notifyExecutor.execute(() -> {
            // Listeners are iterated over a copy taken while holding the set's lock, so a
            // callback may add or remove listeners.
            LinkedHashSet<Listener> snapshot;
            synchronized (listeners) {
                snapshot = new LinkedHashSet<>(listeners);
            }
            for (Listener l : snapshot) {
                listenerRunnable.run(l);
            }
        });
    }

    /**
     * Listener of a blocked command that is processing in retries thread.
     */
    private CommandListener blkCommandListener = null;

    /**
     * Flag that indicate that a command is blocked to wait. It is read from
     * some threads (and can be false negative) but modifications is made by
     * taskQueue thread only (see taskQueue).
     */
    private boolean waitingForBlkCommand = false;

    /**
     * Runs in taskQueue thread only (notice method name).
     *
     */
    private void notifyBlkResponseListener(CommandListenerRunnable runnable, boolean finished) {
        // The blocked listener is captured and cleared on the queue thread, then invoked on the
        // notify thread. If nothing is blocked, only the flag below changes.
        final CommandListener blkListener = blkCommandListener;
        if (blkListener != null) {
            notifyExecutor.execute(() -> runnable.run(blkListener));
            if (finished) {
                blkCommandListener = null;
            }
        }

        // Set at once on the queue thread. The retry task reads it on its next run to find that a
        // CAN, close or error has ended the blocked command.
        waitingForBlkCommand = !finished;
    }

    /**
     * Runs in taskQueue thread only (notice method name).
     *
     */
    private void notifyBlkResponseListener(CommandListenerRunnable runnable) {
        notifyBlkResponseListener(runnable, true);
    }

    /**
     * Execute this tasks in taskQueue thread only (notice method name).
     *
     */
    private Throwable closeConnection() {
        Connection connection = connectionLazy.get();
        if (connection != null) {
            try {
                // An already closed connection is skipped. This makes a second call, such as
                // close() followed by the queue's stop hook, send no duplicate onClose.
                if (!connection.isClosed()) {
                    connection.close();
                    notifyListeners(
                            () -> onClose(),
                            listener -> listener.onClose(ConnectionThread.this));
                    // Any blocked command is finished with an IOException, and its retry task then
                    // rejects its promise.
                    notifyBlkResponseListener((CommandListener listener) -> {
                        listener.onError(ConnectionThread.this, new IOException("Connection closed"));
                    });
                }
            } catch (Throwable e) {
                notifyListeners(
                        () -> onError(e),
                        listener -> listener.onError(ConnectionThread.this, e));
                notifyBlkResponseListener((CommandListener listener) -> {
                    listener.onError(ConnectionThread.this, new IOException("Error closing connection", e));
                });
                // Returned so that close() can reject its promise with the same cause.
                return e;
            }
        }
        return null;
    }

    /**
     * Executor to run tasks in an exclusive notify thread. Notify methods such
     * <code>onOpen</code> will run in this thread.
     *
     */
    private final Executor notifyExecutor;

    public ConnectionThread(Executor notifyExecutor) {
        if (notifyExecutor == null) {
            throw new IllegalArgumentException("Notification executor cannot be null");
        }
        this.notifyExecutor = notifyExecutor;
    }

    /**
     * Returns the executor used to run notifications. It will be used by
     * promises internally.
     *
     */
    public final Executor getNotifyExecutor() {
        return notifyExecutor;
    }

    @Override
    public final void execute(Runnable command) {
        // Every executed task runs on the task queue's single thread, in order with the send/close
        // tasks.
        taskQueue.invokeLater(command);
    }

    @Override
    public final void run() {
        // This get() opens the connection on this thread. If it yields null, the queue is stopped
        // without ever being started.
        if (connectionLazy.get() != null) {
            taskQueue.start();
        } else {
            taskQueue.stop();
        }
    }

    /**
     * Returns the underlying <code>Connection</code> object.
     *
     * Note: to be used in special usability.
     *
     * @return the connection, or null if it could not be opened
     */
    public final Connection getConnection() {
        return connectionLazy.get();
    }

    /**
     * Add a listener to receive all connection events.
     *
     * @param listener listener to add, cannot be null
     */
    public final void addListener(Listener listener) {
        // Null is rejected. Adding the same listener twice has no effect, because the set keeps
        // one entry.
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Remove a listener of all connection events.
     *
     * @param listener listener to remove
     */
    public final void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns the <code>Connection</code> instance that will be handled, from
     * which I/O streams will be gathered.
     *
     * @return a volatile <code>Connection</code> object
     * @throws IOException if some I/O error occurs
     */
    protected abstract Connection getConnectionInstance() throws IOException;

    /**
     * Close the underlying <code>Connection</code> object.
     *
     * @return a promise that resolves when device is disconnected or rejects if
     * error is produced
     */
    public final Promise close() {
        return new Promise(notifyExecutor, promise -> {
            taskQueue.invokeLater(() -> {
                // Closes before stopping. The stop hook then calls closeConnection again, finds
                // the connection closed and does nothing.
                Throwable e = closeConnection();
                taskQueue.stop();
                if (e == null) {
                    promise.resolve(ConnectionThread.this);
                } else {
                    promise.reject(e);
                }
            });
        });
    }

    /**
     * Send a CAN signal to device.
     *
     * @return a promise that resolves when the CAN signal was sent or rejects
     * if error is produced
     */
    public final Promise sendCAN() {
        return new Promise(notifyExecutor, promise -> {
            taskQueue.invokeLater(() -> {
                try {
                    // If the open failed, connection is null and the call below throws a
                    // NullPointerException. That is reported through onError and rejects the
                    // promise.
                    Connection connection = connectionLazy.get();
                    connection.sendCAN();

                    notifyListeners(
                            () -> onCAN(),
                            listener -> listener.onCAN(ConnectionThread.this));
                    // A CAN also finishes any blocked command. The pending retry task then sees
                    // the cleared flag and rejects with null.
                    notifyBlkResponseListener((CommandListener listener) -> {
                        listener.onCAN(ConnectionThread.this);
                    });

                    promise.resolve(ConnectionThread.this);
                } catch (Throwable e) {
                    notifyListeners(
                            () -> onError(e),
                            listener -> listener.onError(ConnectionThread.this, e));
                    notifyBlkResponseListener((CommandListener listener) -> {
                        listener.onError(ConnectionThread.this, new IOException("Error sending CAN", e));
                    });
                    promise.reject(e);
                }
            });
        });
    }

    /**
     * Send current command to terminal.
     *
     * @param command command to send
     * @param commandListener listener used to receive command events related to
     * command
     * @return a promise that resolves when command response is evaluated or
     * rejects if any error is produced
     */
    public final Promise sendCommand(Command command, CommandListener commandListener) {
        return new Promise(notifyExecutor, promise -> {
            taskQueue.invokeLater(() -> {
                // Send command
                try {
                    final Connection connection = connectionLazy.get();
                    // A null response means the device has not finished yet. The command then
                    // enters the blocked/polling path below.
                    Response response = command.send(connection);

                    notifyListeners(
                            () -> onCommandSend(command),
                            listener -> listener.onCommandSend(ConnectionThread.this, command));
                    if (commandListener != null) {
                        // The per-command listener is queued after the general listeners' task, so
                        // it is notified after them for each event.
                        notifyExecutor.execute(() -> commandListener.onCommandSend(ConnectionThread.this, command));
                    }
                    if (response != null) {
                        notifyListeners(
                                () -> onResponseRead(response),
                                listener -> listener.onResponseRead(ConnectionThread.this, response));
                        if (commandListener != null) {
                            notifyExecutor.execute(() -> commandListener.onResponseRead(ConnectionThread.this, response));
                        }

                        // An "ERR" response rejects the promise, with the Response itself as the
                        // reason.
                        if (response.getId().equals("ERR")) {
                            promise.reject(response);
                        } else {
                            promise.resolve(response);
                        }
                    } else {
                        // Save blocked command to process later
                        blkCommandListener = commandListener;
                        waitingForBlkCommand = true;

                        // Schedule retries, each after a short sleep
                        taskQueue.invokeLater(new Runnable() {
                            /**
                             * Schedule a retry run using taskQueue (see
                             * taskQueue invoke later call)
                             */
                            @Override
                            public void run() {
                                // Check command execution
                                if (!waitingForBlkCommand) {
                                    // No longer waiting: finished by CAN or connection close
                                    promise.reject(null);
                                    // Rejects with null, not an exception. Callers must allow a
                                    // null reason for a blocked command that was cancelled or
                                    // closed.
                                    return;
                                }

                                // Wait 200ms before polling the device
                                try {
                                    // The sleep runs on the queue thread, so all queued tasks wait
                                    // for it.
                                    Thread.sleep(Utils.truncate(200, 1, 500).intValue());
                                } catch (InterruptedException e) {
                                    // On interrupt, no further poll is scheduled and this promise
                                    // is never settled.
                                    return; // Cancelled
                                }

                                // Try read if device completes execution
                                try {
                                    Response response = command.readResponse(connectionLazy.get());
                                    if (response != null) {

                                        notifyListeners(
                                                () -> onResponseRead(response),
                                                listener -> listener.onResponseRead(ConnectionThread.this, response));

                                        // "NTM" is an intermediate response: it goes to the
                                        // blocked listener and polling continues. Any other id
                                        // ends the command.
                                        boolean finished = !response.getId().equals("NTM");
                                        notifyBlkResponseListener(
                                                (CommandListener listener) -> listener.onResponseRead(ConnectionThread.this, response),
                                                finished);

                                        if (finished) {
                                            if (response.getId().equals("ERR")) {
                                                promise.reject(response);
                                            } else {
                                                promise.resolve(response);
                                            }
                                            return;
                                        }
                                    } else // no response yet
                                    {
                                        // No response yet: only the hook and the general listeners
                                        // get onBlockTimeout. The blocked command's own listener
                                        // does not, and polling repeats.
                                        notifyListeners(
                                                () -> onBlockTimeout(command),
                                                listener -> listener.onBlockTimeout(ConnectionThread.this, command));
                                    }

                                    // Schedule another try in next taskQueue
                                    taskQueue.invokeLater(this);
                                } catch (Throwable e) {
                                    notifyListeners(
                                            () -> onError(e),
                                            listener -> listener.onError(ConnectionThread.this, e));
                                    // A read error ends the blocked state and clears its listener.
                                    notifyBlkResponseListener((CommandListener listener) -> {
                                        listener.onError(ConnectionThread.this, e);
                                    });
                                    promise.reject(e);
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    // Failure on the first send: the command never became blocked, so only this
                    // command's listener gets the error.
                    notifyListeners(
                            () -> onError(e),
                            listener -> listener.onError(ConnectionThread.this, e));
                    if (commandListener != null) {
                        notifyExecutor.execute(() -> commandListener.onError(ConnectionThread.this, e));
                    }
                    promise.reject(e);
                }
            });
        });
    }

    /**
     * Send current command to terminal.
     *
     * @param command command to send
     * @return a promise that resolves when command response is evaluated or
     * rejects if any error is produced
     */
    public final Promise sendCommand(Command command) {
        return sendCommand(command, null);
    }
}
