/*
 * Base for transactions: holds the lock manager, message queue and order factory that subclasses
 * reach through getters, and runs the access-mode login and logout exchanges. performLogin and
 * performLogout build an order through the factory and register it on the queue. They then block
 * on the SafeSync monitor until one of two order listeners stores a TransactionResult and notifies
 * that same monitor. The listeners turn each received message or error into a regular or error
 * result. TransactionListenerSupport fans progress, error and event reports out to registered
 * TransactionListeners. m_accessModeHelper is set only while performLogin runs, because the login
 * listener reads it when the response arrives.
 */
package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.AccessModeException;
import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.napi4.ProtocolException;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrder;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.communication.sync.order.IOrderListener;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ListenerSupport;
import de.galrivio.sopas.utils.SafeSync;

import java.util.logging.Level;
import java.util.logging.Logger;

abstract class TransactionBase implements ITransaction {

	private static final Logger LOG = Logger.getLogger(TransactionBase.class.getName());

	/**
	 * Monitor shared with both order listeners: the waits in performLogin and performLogout and
	 * the listeners' setResult all lock this same object, which is how a stored result wakes the
	 * waiting thread.
	 */
	protected SafeSync m_sync;

	/**
	 * Method identifiers for the login and logout calls; the two listeners match incoming results
	 * against these and tag their error results with them.
	 */
	static final ItemIdentifier MTH_SETACCESSMODE = ItemIdentifier.createInstance(0, "SetAccessMode");
	static final ItemIdentifier MTH_RUN = ItemIdentifier.createInstance(2, "Run");

	/**
	 * Single instances handed out for every successful login and logout respectively; each
	 * exchange reuses the same object instead of creating a new one.
	 */
	private final static RegularResult REGULAR_LOGIN_RESULT = new RegularResult(Napi4Message.METHOD_INVOCATION_REQUEST,
			Napi4Message.METHOD_INVOCATION_RESPONSE, MTH_SETACCESSMODE, null);
	private final static RegularResult REGULAR_LOGOUT_RESULT = new RegularResult(Napi4Message.METHOD_INVOCATION_REQUEST,
			Napi4Message.METHOD_INVOCATION_RESPONSE, MTH_RUN, null);

	private final ILockManager m_lockManager;

	private final IMessageQueue m_msgQueue;

	private final IOrderFactory m_orderFactory;

	private final SetAccessModeOrderListener m_setAccessModeOrderListener;

	private final RunOrderListener m_runOrderListener;

	/**
	 * Non-null only during performLogin; SetAccessModeOrderListener reads it to judge the login
	 * response.
	 */
	private IAccessModeHelper m_accessModeHelper = null;

	private final TransactionListenerSupport m_listenerSupport = new TransactionListenerSupport();


	TransactionBase(ILockManager lockManager, IMessageQueue msgQueue, IOrderFactory orderFactory, SafeSync sync) {

		m_sync = sync;
		// Both listeners get the same SafeSync as this transaction, so their setResult notifies
		// the monitor the caller is waiting on.
		m_setAccessModeOrderListener = new SetAccessModeOrderListener(m_sync);
		m_runOrderListener = new RunOrderListener(m_sync);

		m_lockManager = lockManager;

		m_msgQueue = msgQueue;

		m_orderFactory = orderFactory;

	}

	TransactionBase(ILockManager lockManager, IMessageQueue msgQueue, IOrderFactory orderFactory) {
		this(lockManager, msgQueue, orderFactory, new SafeSync(true));
	}

	/**
	 * Clears a helper left by a login that ended in an exception, because performLogin resets it
	 * only after a normal return.
	 */
	protected void initialize() {
		m_accessModeHelper = null;
	}

	public final void addTransactionListener(TransactionListener listener) {
		m_listenerSupport.addListener(listener);
	}

	public final void removeTransactionListener(TransactionListener listener) {
		m_listenerSupport.removeListener(listener);
	}

	protected final ILockManager getLockManager() {
		return m_lockManager;
	}

	protected final IMessageQueue getMessageQueue() {
		return m_msgQueue;
	}

	protected final IOrderFactory getOrderFactory() {
		return m_orderFactory;
	}


	/**
	 * Sends SetAccessMode with arguments written by the helper and waits once on the monitor. A
	 * non-null error result whose cause is a Napi4Exception is rethrown; a regular result returns
	 * normally, and if no result is set after the wait nothing is checked.
	 */
	protected void performLogin(IAccessModeHelper accessModeHelper, int timeout) throws InterruptedException, Napi4Exception {

		m_accessModeHelper = accessModeHelper;

		ByteBuffer l_loginArguments = new ByteBuffer();
		accessModeHelper.getLoginArgumentsInto(l_loginArguments);

		IOrder l_order = this.getOrderFactory().getLoginLogoutOrder(this.getMessageQueue(), this.m_setAccessModeOrderListener,
				MTH_SETACCESSMODE, l_loginArguments, timeout);

		// Registering while holding the monitor means the listener's setResult, which locks the
		// same object, cannot complete until this thread releases the monitor by waiting or
		// leaving the block.
		synchronized (m_sync) {
			this.getMessageQueue().register(l_order);
			m_sync.safeWait();
		}

		if (null != this.m_setAccessModeOrderListener.getResult()) {
			this.checkForException(Napi4Exception.class, this.m_setAccessModeOrderListener.getResult());
		}


		m_accessModeHelper = null;

	}

	/**
	 * Sends Run with no arguments and waits for the run listener's result, which is never
	 * inspected, so a logout error does not reach the caller. A ConnectException raised inside the
	 * block is logged at FINE and swallowed.
	 */
	protected void performLogout(int timeout) throws InterruptedException {

		IOrder l_order = this.getOrderFactory().getLoginLogoutOrder(this.getMessageQueue(), this.m_runOrderListener, MTH_RUN,
				null, timeout);

		synchronized (m_sync) {
			try {
				this.getMessageQueue().register(l_order);

				// Being a do-while, it waits at least once even if an earlier logout left a result
				// in the listener, then keeps waiting while the result is null.
				do {
					m_sync.safeWait();
				} while (null == this.m_runOrderListener.getResult());

			}
			catch (ConnectException e) {
				LOG.log(Level.FINE, "Logout failed: " + e);
			}
		}


	}

	/**
	 * Throws only when the result is TYPE_ERROR and its cause is an instance of klazz. For
	 * example, Napi4Exception.class rethrows any Napi4Exception subclass, while a regular result
	 * or a non-matching cause returns quietly; the cast assumes every TYPE_ERROR result is an
	 * ErrorResult.
	 */
	protected final void checkForException(Class<? extends Exception> klazz, TransactionResult result) throws Napi4Exception {
		if (result.getType() == TransactionResult.TYPE_ERROR) {
			Napi4Exception l_ex = ((ErrorResult) result).getCause();
			if (klazz.isAssignableFrom(l_ex.getClass())) {
				throw l_ex;
			}
		}
	}

	protected final SafeSync getSync() {
		return m_sync;
	}

	protected final TransactionListenerSupport getListenerSupport() {
		return m_listenerSupport;
	}

	final IOrderListener getSetAccessModeOrderListener() {
		return m_setAccessModeOrderListener;
	}

	final IOrderListener getRunOrderListener() {
		return m_runOrderListener;
	}

	/**
	 * Turns order callbacks into one TransactionResult; subclasses decide which message counts as
	 * the regular response and how errors are wrapped.
	 */
	protected static abstract class OrderListenerBase implements IOrderListener {

		private final SafeSync m_sync;

		protected OrderListenerBase(SafeSync sync) {
			m_sync = sync;
		}


		/**
		 * Last delivered result; it stays set until a later setResult overwrites it and is read by
		 * the waiting thread after it wakes.
		 */
		private TransactionResult m_result = null;

		public void notifyScheduled() {
		}

		public void notifyFinished() {

			if (LOG.isLoggable(Level.FINE)) {
				LOG.log(Level.FINE, "Finished: " + this);
			}

		}

		public void notifySent(Napi4Message message) {
			if (LOG.isLoggable(Level.FINE)) {
				LOG.log(Level.FINE, "Sent: " + message);
			}

		}

		/**
		 * The regular-response test runs first, then the ERROR_RESPONSE type check, and anything
		 * else becomes a ProtocolException error result, so with the two listeners here every
		 * received message yields a result.
		 */
		public void notifyReceived(Napi4Message message) {

			if (LOG.isLoggable(Level.FINE)) {
				LOG.log(Level.FINE, "Received: " + message);
			}

			if (this.isRegularResponse(message)) {
				processRegularResponse(message);
			}
			else if (message.getType() == Napi4Message.ERROR_RESPONSE) {
				processErrorResponse(message);
			}
			else {
				setResult(createErrorResult(new ProtocolException("Unexpected response: " + message)));
			}

		}

		public void notifyError(Napi4Exception ex) {

			if (LOG.isLoggable(Level.FINE)) {
				LOG.log(Level.FINE, "Error: " + ex);
			}

			setResult(this.createErrorResult(ex));
		}

		protected abstract boolean isRegularResponse(Napi4Message message);

		protected abstract void processRegularResponse(Napi4Message message);

		protected abstract void processErrorResponse(Napi4Message message);

		protected abstract ErrorResult createErrorResult(Napi4Exception ex);


		protected final TransactionResult getResult() {
			return m_result;
		}

		/**
		 * Stores and notifies under the shared monitor, so the waiter in performLogin or
		 * performLogout sees the new value once it wakes.
		 */
		protected final void setResult(TransactionResult result) {
			synchronized (m_sync) {
				m_result = result;
				m_sync.safeNotify();
			}
		}
	}

	/**
	 * Non-static so it can read the enclosing transaction's m_accessModeHelper when the login
	 * response arrives.
	 */
	private final class SetAccessModeOrderListener extends OrderListenerBase {

		protected SetAccessModeOrderListener(SafeSync sync) {
			super(sync);
		}

		@Override
		protected boolean isRegularResponse(Napi4Message message) {
			if (message.getType() == Napi4Message.METHOD_RESULT_REQUEST && MTH_SETACCESSMODE.matches(message.getItemIdentifier())) {
				return true;
			}

			return false;
		}

		@Override
		protected void processRegularResponse(Napi4Message message) {

			ByteBuffer l_buf = new ByteBuffer();
			message.getDataInto(l_buf);

			// The helper inspects the response payload: false means access was refused and becomes
			// an AccessModeException error result, while true yields the shared login result.
			if (!m_accessModeHelper.evaluateLoginResult(l_buf)) {
				this.setResult(this.createErrorResult(new AccessModeException()));
			}
			else {
				this.setResult(REGULAR_LOGIN_RESULT);
			}

		}

		@Override
		protected void processErrorResponse(Napi4Message message) {
			// The error response's item index is wrapped in an ErrorResponseException.
			this.setResult(
					this.createErrorResult(new ErrorResponseException(message.getItemIdentifier().getIndex())));
		}

		@Override
		protected ErrorResult createErrorResult(Napi4Exception ex) {
			return new ErrorResult(ex, Napi4Message.METHOD_INVOCATION_REQUEST,
					MTH_SETACCESSMODE);
		}

	}

	/**
	 * Static because logout needs no state of the enclosing transaction; any matching Run result
	 * maps to the shared logout result without its data being read.
	 */
	private final static class RunOrderListener extends OrderListenerBase {

		protected RunOrderListener(SafeSync sync) {
			super(sync);
		}

		@Override
		protected boolean isRegularResponse(Napi4Message message) {
			if (message.getType() == Napi4Message.METHOD_RESULT_REQUEST && MTH_RUN.matches(message.getItemIdentifier())) {
				return true;
			}

			return false;
		}

		@Override
		protected void processRegularResponse(Napi4Message message) {
			this.setResult(REGULAR_LOGOUT_RESULT);

		}

		@Override
		protected void processErrorResponse(Napi4Message message) {
			this.setResult(this.createErrorResult(new ErrorResponseException(message.getItemIdentifier().getIndex())));

		}

		@Override
		protected ErrorResult createErrorResult(Napi4Exception ex) {
			return new ErrorResult(ex, Napi4Message.METHOD_INVOCATION_REQUEST,
					MTH_RUN);
		}

	}


	/**
	 * Each method re-reads getListenerArray on every iteration and calls the matching callback on
	 * each listener in array order.
	 */
	protected final class TransactionListenerSupport extends ListenerSupport<TransactionListener> {

		protected void reportError(ErrorResult errorResult) {

			for (int i = 0; i < this.getListenerArray().length; i++) {
				((TransactionListener) this.getListenerArray()[i]).reportError(errorResult);
			}
		}

		protected void receivedEvent(ItemIdentifier eventIdentifier, ByteBuffer data) {

			for (int i = 0; i < this.getListenerArray().length; i++) {
				((TransactionListener) this.getListenerArray()[i]).receivedEvent(eventIdentifier, data);
			}

		}

		protected void progress(int steps) {

			for (int i = 0; i < this.getListenerArray().length; i++) {
				((TransactionListener) this.getListenerArray()[i]).progress(steps);
			}

		}
	}
}
