package br.com.alvonia.gpinpad.api.lite;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

/**
 * A helper class that simplifies communication with the PIN-pad.
 * <p>
 * This class manages a background thread and a kind of event loop
 * described in the class constructor {@link #ConnectionThread(Executor)}.
 */
public abstract class ConnectionThread
		extends Thread
		implements Executor
{

	private interface ListenerRunnable
	{ void run(Listener listener); };

	private interface CommandListenerRunnable
	{ void run(CommandListener listener); };

	/**
	 * Stopping this queue always closes the connection first, whether the stop comes from close(),
	 * from a failed open, or from run().
	 */
	private final Utils.TaskQueue taskQueue = new Utils.TaskQueue() {
		@Override protected void onStop() { closeConnection(); }
	};

	private final Executor notifyExecutor;

	/**
	 * The connection is opened on the first get(), on whichever thread calls it first. If opening
	 * throws, the error is reported, the queue is stopped and null is returned, so run() and
	 * getConnection() both see no connection.
	 */
	private final Utils.Lazy<Connection> connectionLazy = new Utils.Lazy<Connection>() {
		@Override
		protected Connection init() {
			Connection connection;
			try {
				connection = getConnectionInstance();
				// onOpen is only notified after getConnectionInstance() returned without throwing.
				notifyListeners(ConnectionThread.this::onOpen,
					listener -> listener.onOpen(ConnectionThread.this));
			} catch (Throwable cause) {
				notifyListeners(() -> onError(cause),
					listener -> listener.onError(ConnectionThread.this, cause));
				taskQueue.stop();
				connection = null;
			}
			return connection;
		}
	};

	private final LinkedHashSet<Listener> listeners = new LinkedHashSet<>();

	/**
	 * The overridable hook is posted before the listener loop, and listeners are visited in
	 * insertion order. A snapshot of the set is iterated, so a listener that calls addListener or
	 * removeListener from inside a callback only affects later notifications.
	 */
	private void notifyListeners(Runnable priority, ListenerRunnable deferred)
	{
		notifyExecutor.execute(priority);
		notifyExecutor.execute(() -> {
			synchronized (listeners) {
				for (Listener listener : listeners.toArray(new Listener[0]))
					deferred.run(listener);
			}
		});
	}

	/**
	 * Only one block-mode command is tracked at a time. The flag tells the polling task whether to
	 * keep reading.
	 */
	private CommandListener blkCommandListener = null;
	private boolean waitingForBlkCommand = false;

	/**
	 * When unsubscribe is true, the listener is cleared immediately and is still called on the
	 * notify executor. The flag changes immediately, even if there is no block listener.
	 */
	private void notifyBlkResponseListener(CommandListenerRunnable deferred, boolean unsubscribe)
	{
		CommandListener target = blkCommandListener;
		if (target != null) {
			if (unsubscribe)
				blkCommandListener = null;
			notifyExecutor.execute(() -> {
				deferred.run(target);
			});
		}
		// Clearing the flag makes the next scheduled block read reject its promise with a null
		// reason and stop polling. This is how a CAN, a close or a read error ends a pending block
		// command.
		waitingForBlkCommand = !unsubscribe;
	}

	private void notifyBlkResponseListener(CommandListenerRunnable deferred)
	{ notifyBlkResponseListener(deferred, true); }

	/**
	 * Constructs a background task for communication with a PIN-pad.
	 *
	 * When this task is started (see {@link #start()}), before the first
	 * task is executed (see {@link #execute(Runnable)}}), it will attempt a
	 * connection to the PIN-pad using a {@link Connection} instance. The
	 * connection instance is acquired calling {@link #getConnectionInstance()}
	 * wich must open the connection (read implemented instance) and return it.
	 *
	 * After that, the task waits until a new task is posted. Tasks are
	 * {@link Runnable}s and most of them are posted using
	 * {@link #execute(Runnable)} for sending commands to the Pin-pad.
	 *
	 * For this class (a {@link Runnable}) as a whole, you should use
	 * {@link #start()} and {@link #close()} to start and stop the task.
	 * Don't use other {@link Runnable}'s methods.
	 *
	 * A task can be posted before the background task is started, but its
	 * execution will be postponed until a connection is established.
	 *
	 * During executions, you can send commands using a {@link Connection}
	 * obtained by {@link #getConnection()}, or use one of the provided
	 * shortcuts{@link #sendCommand(Command)} and {@link #sendCAN()}.
	 *
	 * During connection with the PIN-pad and waiting for new tasks, some
	 * events can be notified by calling overridable corresponding methods
	 * ({@link #onOpen()}, {@link #onCommandSend(Command)}...). These
	 * methods are meant to be implemented on subclasses representing a
	 * specific device.
	 *
	 * Among the overridable methods, it is also provided a method
	 * {@link #onError(Throwable)} for notifying errors during executions.
	 * If the connection cannot be opened, the background task is stopped.
	 *
	 * The task will be stopped also on {@link #close()}.
	 *
	 * <b>Overridable methods</b> and listener methods are called through
	 * the notification executor.
	 *
	 * @param notifyExecutor A {@link Executor} for notifying listeners.
	 */
	public ConnectionThread(Executor notifyExecutor)
	{
		// A null executor is refused because every hook, listener and promise callback is posted
		// through it.
		if (notifyExecutor == null)
			throw new IllegalArgumentException("Notification executor cannot be null");
		this.notifyExecutor = notifyExecutor;
	}

	/**
	 * Gets the executor used for notifying listeners.
	 *
	 * @return The executor passed to the {@link #ConnectionThread} constructor.
	 *
	 * @see #ConnectionThread(Executor)
	 */
	public final Executor getNotifyExecutor()
	{ return this.notifyExecutor; }

	private boolean connectionClosed = false;

	/**
	 * Closes the current connection.
	 *
	 * In the case the connection was closed, the listener method
	 * {@link Listener#onClose(ConnectionThread)} will be notified.
	 *
	 * @see Connection#close()
	 *
	 * @return The cause error if any, or <code>null</code> if no errors occurred.
	 */
	private Throwable closeConnection()
	{
		// The error is returned instead of thrown, so close() can settle its promise and still
		// stop the queue.
		Throwable cause;

		Connection connection = connectionLazy.get();

		// close() and the queue's onStop() both come here: the connection is closed only once.
		if (connection != null && !connectionClosed) {
			try {
				connectionClosed = true;
				connection.close();
				notifyListeners(this::onClose, listener -> listener.onClose(this));
				// Any pending block command is told the connection is gone, since its response can
				// no longer arrive.
				notifyBlkResponseListener(listener ->
					listener.onError(this, new IOException("Connection closed")));
				cause = null;
			} catch (Throwable error) {
				notifyListeners(() -> onError(error),
					listener -> listener.onError(this, error));
				notifyBlkResponseListener(listener ->
					listener.onError(this, new IOException("Error closing connection", error)));
				cause = error;
			}
		}

		else cause = null;

		return cause;
	}

	/**
	 * Posts a task to be executed when the connection is ready.
	 *
	 * There are no guaranties that the task will be executed in
	 * case the connection fails or gets closed by other causes,
	 * the task is stopped or the current thread is suspended.
	 *
	 * The task will be run in this {@link Thread} that will be
	 * running until the {@link #close()} method is called..
	 *
	 * A condition to run a task is the re-starting of this thread
	 * ({@link #start()}) after its closing ({@link #close()}) or
	 * stopped state.
	 *
	 * @param task A {@link Runnable} task.
	 */
	@Override
	public final void execute(Runnable task)
	{ taskQueue.invokeLater(task); }

	/**
	 * Waits for tasks like a looper.
	 *
	 * Overriding this method is not recommended.
	 */
	@Override
	public final void run()
	{
		// If the connection could not be opened, queued tasks are never run.
		if (connectionLazy.get() != null) {
			taskQueue.start();
		} else {
			taskQueue.stop();
		}
	}

	/**
	 * Obtains and returns the current connection. In case of a
	 * currently opened connection, a non <code>null</code>
	 * value is returned, <code>null</code> otherwise.
	 *
	 * <b>Note:</b> Even if this method is publicly accessible,
	 * it's recommended to do all communication with the device
	 * in tasks created by calling indirectly {@link #execute(Runnable)}
	 * as it is done on methods {@link #sendCommand(Command)} and
	 * {@link #sendCAN()}.
	 *
	 * @return A connection instance, or <code>null</code>.
	 *
	 * @see Connection
	 * @see #execute(Runnable)
	 * @see #sendCAN()
	 * @see #sendCommand(Command)
	 */
	public final Connection getConnection()
	{ return connectionLazy.get(); }

	/**
	 * Subclasses should implement this method with a specific initialization
	 * and opening for the specific connection associated to the type of
	 * PIN-pad device (read methods documentation for {@link Connection}).
	 *
	 * This method will be called before listener method
	 * {@link Listener#onOpen(ConnectionThread)} and before a task is executed.
	 *
	 * @return Data connection to be managed while in operation.
	 *
	 * @throws IOException When communication or device errors occur.
	 */
	protected abstract Connection getConnectionInstance() throws IOException;

	/**
	 * This method will be called after a connection is opened by calling
	 * {@link #getConnectionInstance()} and before the listener methods are
	 * notified. This method is called through the notification executor.
	 *
	 * On this method, the connection is opened and you can send a command or
	 * more with {@link #sendCommand(Command, CommandListener)}.
	 *
	 * Again, there are no guaranties the listener method and the tasks
	 * will be actually called or executed, it depends on the sole maintenance
	 * of the connection, wich can be interrupted eventually.
	 */
	protected void onOpen()
	{ /* Do nothing */ }

	/**
	 * This is a notification method that will be called after
	 * {@link Connection#close()}.
	 *
	 * <p>This method is called through the notification executor.</p>
	 *
	 * <p>The connection might be unable to send commands or CANs.</p>
	 *
	 * @see #close()
	 */
	protected void onClose()
	{ /* Do nothing */ }

	/**
	 * Gets called each time a command is sent successfully
	 * with {@link Command#send(Connection)}.
	 * This method is executed by the notification executor.
	 *
	 * @param command The command instance sent to the device.
	 *
	 * @see #sendCommand(Command)
	 * @see Command#send(Connection)
	 */
	protected void onCommandSend(Command command)
	{ /* Do nothing */ }

	/**
	 * Gets called each time a response is read successfully
	 * with {@link #sendCommand(Command)}.
	 * This method is executed by the notification executor.
	 *
	 * @param response The response instance read from the device.
	 *
	 * @see #sendCommand(Command)
	 * @see Command#readResponse(Connection)
	 */
	protected void onResponseRead(Response response)
	{ /* Do nothing */ }

	/**
	 * Gets called each time a CAN is sent successfully
	 * with {@link #sendCAN()}.
	 * This method is executed by the notification executor.
	 *
	 * @see #sendCAN()
	 * @see Connection#sendCAN()
	 */
	protected void onCAN()
	{ /* Do nothing */ }

	/**
	 * Gets called each time the device does not responds after sending
	 * a block transmission command using {@link #sendCommand(Command)}.
	 * This method is executed by the notification executor.
	 *
	 * When a timeout to a block transmission command occurs, the
	 * {@link #sendCommand(Command, CommandListener)} promise won't be
	 * settled yet and the response will be read again.
	 *
	 * @param command The command instance sent to the device.
	 *
	 * @see #sendCommand(Command)
	 * @see Command#readResponse(Connection)
	 */
	protected void onBlockTimeout(Command command)
	{ /* Do nothing */ }

	/**
	 * Gets called each time a background error is detected.
	 *
	 * <p>Examples of background errors are: exceptions thrown
	 * by methods {@link #sendCommand(Command)} and {@link #sendCAN()}.</p>
	 *
	 * <p>This method is executed by the notification executor.</p>
	 *
	 * @param cause The Throwable cause of the error.
	 */
	protected void onError(Throwable cause)
	{ /* Do nothing */ }

	/**
	 * Adds provided listener for receiving notifications
	 * about session progress.
	 *
	 * @param listener The listener instance.
	 *
	 * @see #onOpen()
	 * @see #onError(Throwable)
	 * @see #onResponseRead(Response)
	 */
	public final void addListener(Listener listener)
	{
		if (listener == null)
			throw new IllegalArgumentException("Listener cannot be null");
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Removes an existing listener.
	 *
	 * @param listener An listener added with {@link #addListener(Listener)}.
	 */
	public final void removeListener(Listener listener)
	{ synchronized (listeners) { listeners.remove(listener); } }

	/**
	 * Closes asynchronously the current connection and stops waiting for tasks.
	 *
	 * <p>When the connection was closed, the method
	 * {@link Listener#onClose(ConnectionThread)} of {@link Listener} will
	 * be notified.</p>
	 *
	 * @return A {@link Promise} that will contain the thread itself passed to the {@link Controller}.
	 *
	 * @see Connection#close()
	 * @see #getNotifyExecutor()
	 * @see #getConnection()
	 */
	public final Promise close()
	{
		// The close runs as a queued task, so commands posted before it are processed first. The
		// promise resolves with this thread, or rejects with the close error.
		return new Promise(notifyExecutor, controller -> {
			execute(() -> {
				Throwable error = closeConnection();
				taskQueue.stop();
				if (error == null) {
					controller.resolve(ConnectionThread.this);
				} else {
					controller.reject(error);
				}
			});
		});
	}

	/**
	 * Sends asynchronously a CAN to the PIN-pad.
	 *
	 * @return A {@link Promise} that will contain the thread itself passed to the {@link Controller}.
	 */
	public final Promise sendCAN()
	{
		return new Promise(notifyExecutor, controller -> {
			execute(() -> {
				try {
					getConnection().sendCAN();
					notifyListeners(this::onCAN, listener -> listener.onCAN(ConnectionThread.this));
					// A CAN also ends a pending block-mode command: its listener is notified and
					// unsubscribed, and the next poll rejects that command's promise with null.
					notifyBlkResponseListener(listener -> listener.onCAN(ConnectionThread.this));
					controller.resolve(ConnectionThread.this);
				} catch (Throwable cause) {
					notifyListeners(() -> onError(cause),
						listener -> listener.onError(ConnectionThread.this, cause));
					notifyBlkResponseListener(listener ->
						listener.onError(ConnectionThread.this, new IOException("Error sending CAN", cause)));
					controller.reject(cause);
				}
			});
		});
	}

	/**
	 * Sends asynchronously a command for processing in the PIN-pad.
	 *
	 * If sending the command returns no response, it is handled in block
	 * mode: responses are read repeatedly from the device, possibly
	 * with more NTMs, until a final response arrives.
	 *
	 * The {@link Promise#onResolve(OnResolve)} promise method will
	 * be called in the case the command is succesfully processed
	 * and a non ERR response is returned. Otherwise, the
	 * {@link Promise#onReject(OnReject)} method will be called with
	 * the response or error cause respectively.
	 *
	 * Additionaly, you can pass a command listener to receive
	 * specific command notifications wich are also posted to other
	 * listeners added with {@link #addListener(Listener)} and
	 * receiving notifications on the same {@link #getNotifyExecutor() executor}.
	 *
	 * @param command The {@link Command} being sent.
	 * @param listener A command listener or null.
	 *
	 * @return A {@link Promise} that will contain the {@link Response} object returned by the {@link Command}.
	 *
	 * @see Command#send(Connection)
	 * @see #getNotifyExecutor()
	 * @see #addListener(Listener)
	 * @see Command#readResponse(Connection)
	 */
	public final Promise sendCommand(Command command, CommandListener listener)
	{
		return new Promise(notifyExecutor, promise -> {
			execute(() -> {
				try {
					Response response = command.send(getConnection());

					notifyListeners(() -> onCommandSend(command),
						l -> l.onCommandSend(ConnectionThread.this, command));
					if (listener != null)
						notifyExecutor.execute(() -> listener.onCommandSend(ConnectionThread.this, command));

					// A non-null response means the command is complete. A response id of "ERR"
					// rejects the promise, with the response itself as the reason.
					if (response != null) {

						notifyListeners(() -> onResponseRead(response),
							l -> l.onResponseRead(ConnectionThread.this, response));
						if (listener != null)
							notifyExecutor.execute(() -> listener.onResponseRead(ConnectionThread.this, response));

						if (response.getId().equals("ERR"))
							     promise.reject(response);
						else promise.resolve(response);

					} else {

						// A null response from send() switches to block mode. Starting another
						// block command replaces this listener and resets the flag.
						blkCommandListener = listener;
						waitingForBlkCommand = true;

						// The poller re-posts itself instead of looping, so tasks such as
						// sendCAN() or close() can run between reads and end the wait.
						execute(new Runnable() {

							@Override
							public void run()
							{
								// The flag was cleared by a CAN, a close or an error, so the
								// command is abandoned with a null reason.
								if (!waitingForBlkCommand)
								{
									promise.reject(null);
									return;
								}

								// This is a pause before each read attempt. An interrupt ends the
								// polling here without settling the promise.
								try {
									// Wait some time
									Thread.sleep(Utils.truncate(200, 1, 500));
								} catch (InterruptedException interrupted) {
									return;
								}

								try {
									// Try to read the response
									Response blkResponse = command.readResponse(getConnection());
									// An "NTM" response is intermediate: it is reported and
									// polling continues. Any other id is final and unsubscribes
									// the block listener.
									if (blkResponse != null) {

										// Response readed!
										notifyListeners(() -> onResponseRead(blkResponse),
											l -> l.onResponseRead(ConnectionThread.this, blkResponse));

										// Notify a response was read to blk command listener
										boolean unsubscribe = !blkResponse.getId().equals("NTM");
										notifyBlkResponseListener(l ->
											l.onResponseRead(ConnectionThread.this, blkResponse),
											unsubscribe);

										// Settle the promise unless it is an NTM response
										if (unsubscribe) {
											if (blkResponse.getId().equals("ERR"))
													     promise.reject(blkResponse);
											else promise.resolve(blkResponse);
											// After a final response the task is not re-posted.
											// Otherwise polling goes on until a final response, an
											// error or a cleared flag, with no retry limit here.
											return;
										}

									} else {
										// Response not read...
										notifyListeners(
											() -> onBlockTimeout(command),
											l -> l.onBlockTimeout(ConnectionThread.this, command));
									}

									// Put a new read task in the queue
									execute(this);

								} catch (Throwable cause) {
									// Response read error, notify to blk command listener and reject promise
									notifyListeners(
										() -> onError(cause),
										l -> l.onError(ConnectionThread.this, cause));
									// A read error unsubscribes the block listener and rejects the
									// promise; the poller is not re-posted.
									notifyBlkResponseListener(l ->
										l.onError(ConnectionThread.this, cause));
									promise.reject(cause);
								}
							}

						});

					}

				} catch (Throwable cause) {
					// The per-call listener gets the error directly, because no block listener was
					// registered for this call.
					notifyListeners(() -> onError(cause),
						l -> l.onError(ConnectionThread.this, cause));
					if (listener != null)
						notifyExecutor.execute(() -> listener.onError(ConnectionThread.this, cause));
					promise.reject(cause);
				}
			});
		});
	}

	/**
	 * Sends asynchronously a command for processing in the PIN-pad.
	 * This is a shortcut for {@link #sendCommand(Command, CommandListener)}.
	 *
	 * @param command The {@link Command} being sent.
	 *
	 * @return A {@link Promise} that will contain the {@link Response} object returned by the {@link Command}.
	 *
	 * @see #sendCommand(Command, CommandListener)
	 */
	public final Promise sendCommand(Command command)
	{ return sendCommand(command, null); }

	/**
	 * Callbacks interface to be used with {@link ConnectionThread}.
	 *
	 * These methods are called through the notification executor.
	 */
	public interface Listener
			extends CommandListener
	{
		/**
		 * Gets called when the connection of {@link ConnectionThread} is opened.
		 * The connection is opened and ready to be used in a new {@link #execute(Runnable)}.
		 * You can start again {@link ConnectionThread} to open a new connection after closing.
		 */
		void onOpen(ConnectionThread connectionThread);

		/**
		 * <p>This is a notification method, different from
		 * {@link #onError(ConnectionThread, Throwable)}, that will be called
		 * when the connection is closed successfully.</p>
		 *
		 * <p>The connection might be unable to send commands or CANs. You can start again
		 * {@link ConnectionThread} to open a new connection and receive more tasks.</p>
		 */
		void onClose(ConnectionThread connectionThread);

	}

	/**
	 * No-op implementations, so a subclass overrides only the callbacks it needs.
	 */
	static public class Adapter implements Listener {
		@Override public void onOpen(ConnectionThread connectionThread)
		{ /* Do nothing */ }
		@Override public void onClose(ConnectionThread connectionThread)
		{ /* Do nothing */ }
		@Override public void onCommandSend(ConnectionThread connectionThread, Command command)
		{ /* Do nothing */ }
		@Override public void onResponseRead(ConnectionThread connectionThread, Response response)
		{ /* Do nothing */ }
		@Override public void onCAN(ConnectionThread connectionThread)
		{ /* Do nothing */ }
		@Override public void onBlockTimeout(ConnectionThread connectionThread, Command command)
		{ /* Do nothing */ }
		@Override public void onError(ConnectionThread connectionThread, Throwable cause)
		{ /* Do nothing */ }
	}

	public interface CommandListener
	{
		void onCommandSend(ConnectionThread connectionThread, Command command);
		void onResponseRead(ConnectionThread connectionThread, Response response);
		void onCAN(ConnectionThread connectionThread);
		void onBlockTimeout(ConnectionThread connectionThread, Command command);
		void onError(ConnectionThread connectionThread, Throwable cause);
	}

	static public class CommandAdapter implements CommandListener
	{
		@Override public void onCommandSend(ConnectionThread connectionThread, Command command)
		{ /* Do nothing */ }
		@Override public void onResponseRead(ConnectionThread connectionThread, Response response)
		{ /* Do nothing */ }
		@Override public void onCAN(ConnectionThread connectionThread)
		{ /* Do nothing */ }
		@Override public void onBlockTimeout(ConnectionThread connectionThread, Command command)
		{ /* Do nothing */ }
		@Override public void onError(ConnectionThread connectionThread, Throwable cause)
		{ /* Do nothing */ }
	}

	/**
	 * Fires the same hook-then-listeners notifications from outside the class. It never touches
	 * the block-mode listener or its flag.
	 */
	static public final class Notifier
	{

		private final ConnectionThread connectionThread;

		public Notifier(ConnectionThread connectionThread)
		{
			if (connectionThread == null)
				throw new IllegalArgumentException("Connection thread cannot be null");
			this.connectionThread = connectionThread;
		}

		public ConnectionThread getConnectionThread()
		{ return this.connectionThread; }

		public void notifyOpen()
		{
			connectionThread.notifyListeners(
				connectionThread::onOpen,
				listener -> listener.onOpen(connectionThread));
		}

		public void notifyClose()
		{
			connectionThread.notifyListeners(
				connectionThread::onClose,
				listener -> listener.onClose(connectionThread));
		}

		public void notifyCommandSend(Command command)
		{
			connectionThread.notifyListeners(
				() -> connectionThread.onCommandSend(command),
				listener -> listener.onCommandSend(connectionThread, command));
		}

		public void notifyResponseRead(Response response)
		{
			connectionThread.notifyListeners(
				() -> connectionThread.onResponseRead(response),
				listener -> listener.onResponseRead(connectionThread, response));
		}

		public void notifyCAN()
		{
			connectionThread.notifyListeners(
				connectionThread::onCAN,
				listener -> listener.onCAN(connectionThread));
		}

		public void notifyError(Throwable cause)
		{
			connectionThread.notifyListeners(
				() -> connectionThread.onError(cause),
				listener -> listener.onError(connectionThread, cause));
		}

	}

}
