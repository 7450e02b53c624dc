package de.galrivio.sopas.framework.device.communicator;

import com.google.common.io.ByteStreams;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.DASRTException;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.scl.CancelCallback;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.ICola2Connection;
import de.galrivio.sopas.scl.IColaConnection;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.internal.communication.IOLinkConnection;
import de.galrivio.sopas.serializer.nodes.LazyNodeException;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SCLCommunicator uses the SOPAS Communication Library to gather or upload Data over a connection.
 * <para>
 * The SCLCommuncator requires a connection passed in its constructor through the connection factory. Whenever to
 * do anything with the connection, {@link #goOnline(DeviceCommunicator)} or {@link #goOffline(DeviceCommunicator)}
 * must be called.
 * </para>
 * <para>
 * One instance of SCLCommunicator is valid only for one connection, but can be used for several {@link DeviceCommunicator}s
 * on the same connection. The SCLCommunicator keeps track of each DeviceCommunicator. If for example the first DeviceCommunicator
 * goes offline, then connection is not terminated until the second DeviceCommunicator goes also offline.
 * </para>
 */
/* package */class SCLCommunicator
	{
		/**
		 * Used to wait in between the disconnect {@link IConnection#disconnect()} and the
		 * {@link IConnection#connect()} when calling {@link #reconnect()}.
		 */
		private static final int RECONNECT_WAITING_TICK = 500;

		private static final Logger LOG = Logger.getLogger(SCLCommunicator.class.getName());

		/**
		 * One reentrant lock guards m_state, m_deviceCommunicators and m_devices. Reentrancy is
		 * required: isOnline calls getState, and goOnline(DeviceCommunicator) calls goOffline and
		 * getSclDevice while already holding it.
		 */
		private final Lock m_rwl = new ReentrantLock();

		/**
		 * All registered device communicator.
		 */
		private final List<DeviceCommunicator> m_deviceCommunicators = new ArrayList<>();

		/**
		 * The connected device per registered {@link DeviceCommunicator}. So this maps the connected SCL device to the
		 * {@link DeviceCommunicator}s.
		 */
		private final Map<DeviceCommunicator, IDADevice> m_devices = new HashMap<>();

		/**
		 * The usual SCL connection.
		 */
		private final IConnection m_connection;

		/**
		 * The connection state of this communicator.
		 */
		private CommState m_state = CommState.OFFLINE;

		private final SclConnectionFactory m_factory;
		private QoSController m_qoSController;
		/**
		 * The configured settings for this communicator. All devices share common settings from the one and only device's
		 * communicator.
		 */
		private Settings m_settings;

		/**
		 * Indicates whether reconnecting is disabled.
		 */
		private boolean m_reconnectDisabled;

		/**
		 * Create the SCLCommunicator with a supported connection. For error handling with wrong settings, the
		 * connection is obtained immediately, but not connected (see {@link IConnection#connect()}).
		 *
		 * @param factory the factory to create connection instances.
		 * @param settings the connection settings.
		 * @throws IllegalArgumentException if factory cannot create a connection for the given settings.
		 */
		SCLCommunicator(SclConnectionFactory factory, Settings settings)
		{
			// Delegates with an additional timeout of 0.
			this(factory, settings, 0);
		}

		/**
		 * Create the SCLCommunicator with a supported connection. For error handling with wrong settings, the
		 * connection is obtained immediately, but not connected (see {@link IConnection#connect()}).
		 *
		 * @param factory           the factory to create connection instances.
		 * @param settings          the connection settings.
		 * @param additionalTimeout the additional timeout that can be set.
		 * @throws IllegalArgumentException if factory cannot create a connection for the given settings.
		 */
		SCLCommunicator(SclConnectionFactory factory, Settings settings, int additionalTimeout)
		{
			m_factory = factory;
			IConnection l_connection = m_factory.createConnection(settings, false, false);
			if (l_connection == null)
				{
					throw new IllegalArgumentException("With given settings, no connection can be obtained.");
				}
			// Only Cola and Cola2 connections are accepted. The branches below treat every
			// connection that is not Cola as Cola2.
			Assert.evalAssertion(l_connection.isColaConnection() || l_connection.isCola2Connection());
			m_settings = settings;
			m_connection = l_connection;
			// The QoS controller receives this instance before m_reconnectDisabled is assigned.
			m_qoSController = new QoSController(l_connection, settings, this, additionalTimeout);
			m_reconnectDisabled = false;
		}

		/**
		 * Returns the additional timeout configured for this device, taken from the timeout provider of the
		 * {@link QoSController}.
		 * 
		 * @return the additional timeout. 
		 */
		public int getAdditionalTimeout()
			{
				return m_qoSController.getTimeoutProvider().getAdditionalTimeout();
			}

		/**
		 * Sets the additional timeout value for this device on the timeout provider of the {@link QoSController}.
		 * 
		 * @param timeout the additional timeout value. 
		 */
		public void setAdditionalTimeout(int timeout)
			{
				m_qoSController.getTimeoutProvider().setAdditionalTimeout(timeout);
			}

		SclConnectionFactory getConnectionFactory()
		{
			return m_factory;
		}

		/**
		 * Returns the connection used for communication.
		 *
		 * @return the connection.
		 */
		IConnection getConnection()
		{
			return m_connection;
		}

		/**
		 * Returns the connection state.
		 *
		 * @return the connection state.
		 */
		CommState getState()
		{
			try
			{
				m_rwl.lock();
				return m_state;
			}
			finally
			{
				m_rwl.unlock();
			}
		}

		/**
		 * Sets the new connection state.
		 *
		 * @param newState the new state.
		 */
		private void setState(CommState newState)
		{
			// Logs every call, even when the state does not change. It is only called from
			// goOnline() and goOffline(), which run under m_rwl.
			LOG.log(Level.FINE, "Old state: " + m_state + " / new state: " + newState);
			if (newState != m_state)
			{
				m_state = newState;
			}
		}

		/**
		 * Register a DeviceCommunicator at the SCLCommunicator.
		 *
		 * @param deviceCommunicator the DeviceCommunicator to register at the SCLCommunicator.
		 */
		void registerDeviceCommunicator(DeviceCommunicator deviceCommunicator)
		{
			try {
				m_rwl.lock();
				// Adding the same communicator twice stores it twice. One unregister call then
				// leaves it registered.
				m_deviceCommunicators.add(deviceCommunicator);
			}finally {
				m_rwl.unlock();
			}
		}

		/**
		 * Unregister a DeviceCommunicator. After this call, the DeviceCommunicator cannot execute any operations anymore.
		 *
		 * @param deviceCommunicator the DeviceCommunicator to unregister at the SCLCommunicator.
		 */
		void unregisterDeviceCommunicator(DeviceCommunicator deviceCommunicator)
		{
			try {
				m_rwl.lock();
				// List.remove(Object) drops only the first equal entry.
				m_deviceCommunicators.remove(deviceCommunicator);
			}finally {
				m_rwl.unlock();
			}
		}

		/**
		 * Get the all registered DeviceCommunicators.
		 *
		 * @return all registered DeviceCommunicators.
		 */
		List<DeviceCommunicator> getDeviceCommunicators()
		{
			try {
				m_rwl.lock();
				// This is a read-only live view, not a copy. Later register and unregister calls
				// show through it, and iterating it happens outside m_rwl.
				return Collections.unmodifiableList(m_deviceCommunicators);
			}finally {
				m_rwl.unlock();
			}
		}

		/**
		 * Go online for one DeviceCommunicator.
		 *
		 * @param deviceCommunicator the DeviceCommunicator that wants to go online.
		 * @return the SCL device for the given DeviceCommunicator.
		 * @throws IOException            when connection error occur.
		 */
		IDADevice goOnline(DeviceCommunicator deviceCommunicator) throws IOException
		{
			try {
				m_rwl.lock();
				// Throws IllegalArgumentException for an unregistered communicator before anything
				// is connected.
				checkRegistered(deviceCommunicator);

				// The shared connection is connected only by the first communicator. Later callers
				// reuse it while it is ONLINE.
				if (m_state != CommState.ONLINE)
					{
						goOnline();
					}

				// after go online, connect and if successful return device.
				IDADevice l_device;
				try
				{
					if (m_connection.isColaConnection()) // pre-Cola2 connection, otherwise it's a Cola2 connection
					{
						IColaConnection l_colaConnection = m_connection.toColaConnection();
						List<Integer> l_hubAddress = deviceCommunicator.getHubAddress();
						// Cola connections select the device by this communicator's hub address.
						l_device = l_colaConnection.getDevice(l_hubAddress);
						// Event polling is enabled per device, at
						// QoSController.ASYNC_POLLING_INTERVAL, whenever the device reports
						// support.
						if (l_colaConnection.getDeviceInfo(l_device).hasEventPollingSupport())
						{
							// Enable event polling, only when this connection has event polling support,
							// independent of this DeviceCommunicator's event polling
							m_connection.setEventPollingEnabled(l_device, QoSController.ASYNC_POLLING_INTERVAL);
						}
					} else
					{
						ICola2Connection l_cola2Connection = m_connection.toCola2Connection();
						// Cola2 connections take the device path from the shared settings, so
						// every communicator on this connection gets the device at that same path.
						l_device = l_cola2Connection.getDevice(m_settings.toCola2Variant().getRemotePath());
					}
					// A second goOnline for the same communicator replaces its previous entry.
					m_devices.put(deviceCommunicator, l_device);
				}
				catch (IOException e)
				{
					// no retries at any failure, regardless of specific failure
					goOffline(deviceCommunicator);
					// The original exception is rethrown. Errors while going offline are only
					// logged inside goOffline(DeviceCommunicator).
					throw e;
				}

				return l_device;
			}finally {
				m_rwl.unlock();
			}
		}

		/**
		 * Instructs the communicator to go online.
		 *
		 * @throws IOException            when connection error occur.
		 */
		private void goOnline() throws IOException
		{
			try
			{
				// State passes GOING_ONLINE, then ONLINE. If connect fails, it falls back to
				// OFFLINE and the exception propagates.
				setState(CommState.GOING_ONLINE);
				m_connection.connect();
				setState(CommState.ONLINE);
			}
			catch (IOException e)
			{
				setState(CommState.OFFLINE);
				throw e;
			}
		}

		/**
		 * Reconnects the underlying connection by disconnecting it, waiting {@link #RECONNECT_WAITING_TICK} ms
		 * and connecting it again.
		 *
		 * @return {@code true} if reconnecting was successful, {@code false} on a communication error or
		 *         when interrupted while waiting.
		 */
		public boolean reconnect()
		{
			try {
				m_rwl.lock();
				try
				{
					if (m_connection.isCola2Connection()) {
						// Cola2 connections use their own disconnect(false) variant. Other
						// connections use the plain disconnect().
						m_connection.toCola2Connection().disconnect(false);
					} else {
						m_connection.disconnect();
					}
					try {
						// The lock stays held while sleeping, so every other locked operation
						// waits at least 500 ms.
						Thread.sleep(RECONNECT_WAITING_TICK);
					} catch (InterruptedException e) {
						// Restores the interrupt flag for the caller. The connection is left
						// disconnected.
						Thread.currentThread().interrupt();
						return false;
					}
					m_connection.connect();
					return true;
				}
				catch (IOException e)
				{
				}
				// An IOException from disconnect or connect ends here as false. m_state is not
				// changed by reconnect in any case.
				return false;
			}finally {
				m_rwl.unlock();
			}
		}

		/**
		 * Go offline for one DeviceCommunicator. The connection itself is disconnected only when all
		 * registered DeviceCommunicators are offline.
		 *
		 * @param deviceCommunicator the DeviceCommunicator that wants to go offline
		 */
		void goOffline(DeviceCommunicator deviceCommunicator)
		{
			try {
				m_rwl.lock();
				checkRegistered(deviceCommunicator);

				if (m_connection.isColaConnection())
					{
						// Disable event polling, only when this connection has event polling support
						// (independent of this DeviceCommunicator's event polling)
						IDADevice l_sclDevice = getSclDevice(deviceCommunicator);
						// Null when this communicator never went online or is already offline, so
						// polling is only disabled for a device that was actually obtained.
						if (l_sclDevice != null &&
								m_connection.toColaConnection().getDeviceInfo(l_sclDevice).hasEventPollingSupport())
							{
								m_connection.setEventPollingDisabled(l_sclDevice);
							}
					}

				IDADevice l_removedDevice = m_devices.remove(deviceCommunicator);
				boolean l_allOffline = true;

				// Decides from each communicator's own getState(), not from m_devices. The shared
				// connection closes only if the calling communicator also already reports OFFLINE.
				for (DeviceCommunicator l_dc : m_deviceCommunicators) // this includes the "deviceCommunicator" passed in as "this"
					l_allOffline &= (l_dc.getState() == CommState.OFFLINE);

				//closing this one that went offline.
				if (l_removedDevice != null)
					{
						if (m_connection.isColaConnection())
							{
								// On Cola only this device is detached. On Cola2 the whole Cola2
								// connection is disconnected.
								m_connection.toColaConnection().disconnectDevice(l_removedDevice);
							}
						else
							{
								try
								{
									m_connection.toCola2Connection().disconnect();
								}
								catch (IOException e)
								{
									LOG.warning("Error on disconnect: " + e.getMessage());
								}
							}
					}

				//goOffline only if all devices are in offline.
				if (l_allOffline)
					{
						try
						{
							// Disconnect errors are logged, so goOffline(DeviceCommunicator) never
							// throws IOException.
							goOffline();
						}
						catch (IOException e)
						{
							LOG.warning("Error on disconnect: " + e.getMessage());
						}
					}
			}finally {
				m_rwl.unlock();
			}
		}

		/**
		 * Instructs the communicator to go offline.
		 *
		 * @throws IOException when connection error occur.
		 */
		private void goOffline() throws IOException
		{
			// The state ends as OFFLINE even when disconnect throws. The exception still reaches
			// the caller.
			setState(CommState.GOING_OFFLINE);
			try
			{
				m_connection.disconnect();
			} finally
			{
				setState(CommState.OFFLINE);
			}
		}

		/**
		 * Returns whether the connection is currently online.
		 *
		 * @return {@code true} is connection is online otherwise {@code false}
		 */
		boolean isOnline()
		{
			try {
				m_rwl.lock();
				return getState() == CommState.ONLINE;
			}finally {
				m_rwl.unlock();
			}
		}

		/**
		 * Get the connected SCL device.
		 *
		 * @param deviceCommunicator the {@link DeviceCommunicator} for which the SCL device is requested.
		 * @return the connected SCL device.
		 */
		IDADevice getSclDevice(DeviceCommunicator deviceCommunicator)
		{
			try {
				m_rwl.lock();
				checkRegistered(deviceCommunicator);
				// Null while the communicator has no device, that is, before goOnline succeeded or
				// after goOffline.
				return m_devices.get(deviceCommunicator);
			}finally {
				m_rwl.unlock();
			}
		}

		private void checkRegistered(DeviceCommunicator deviceCommunicator)
		{
			// Membership uses equals() of DeviceCommunicator.
			if (!m_deviceCommunicators.contains(deviceCommunicator))
				{
					throw new IllegalArgumentException("The DeviceCommunicator is not registered.");
				}
		}

		/**
		 * Downloads file and variable data to the device for the given SCL device.
		 *
		 * @param sclDevice       The SCL device to enable mapping of CoreItem's to SCLItem's (CoreVariable -> DAVariable, CoreFile -> DAFile).
		 * @param variables       All variables that should be downloaded to the device.
		 * @param files           All files that should be downloaded to the device.
		 * @param progressListener The progress of the download is notified to this listener.
		 * @param cancelCallback  If not {@code null} it will return {@code true} if the download must be canceled, otherwise {@code false}
		 */
		Map<IDACidItem, Exception> download(IDADevice sclDevice, Collection<ICoreVariable> variables, Collection<ICoreFile> files, DAProgressListener progressListener, CancelCallback cancelCallback)
				throws DAException
		{
			long l_start = System.currentTimeMillis();
			int l_variableCnt = 0;
			int l_fileCnt = 0;
			try
			{
				// The lock is held for the whole transfer, so goOnline, goOffline and reconnect
				// wait until the download ends.
				m_rwl.lock();

				sclDevice.obtainExclusiveAccess();
				// Progress counts variables and files together. For example, 3 variables and 2
				// files report 1/5 up to 5/5. A variable whose error is collected does not advance
				// the step, so that run ends at 4/5.
				int l_maxSteps = variables.size() + files.size();
				int l_currentStep = 0;

				Map<IDACidItem, Exception> l_ret = new HashMap<>();

				for (ICoreVariable l_variable : variables)
				{
					// Cancellation is checked before each item. The break leaves only the variable
					// loop, and the file loop checks again.
					if (isCancelled(cancelCallback))
					{
						break;
					}

					try
					{
						IDAVariable l_sclVariable = sclDevice.getVariable(l_variable.getName());
						l_sclVariable.write(l_variable.read());
						// Marked synchronous only after the write succeeded.
						l_variable.setSynchron(true);
						l_variableCnt++;
						l_currentStep++;
						progressListener.progress(l_currentStep, l_maxSteps);
					}
					catch (DAException e)
					{
						// Collected errors skip just this variable. Any other DAException aborts
						// the download, and the partially filled map is discarded.
						if (e instanceof DAInvalidPathException || e instanceof DAInvalidTypeException || e instanceof DAInvalidValueException)
						{
							l_ret.put(l_variable, e);
						}
						// these SRT error numbers are collected per variable instead of aborting the download
						else if (e instanceof DASRTException
								&& (((DASRTException) e).getErrorNumber() == 32816
								|| ((DASRTException) e).getErrorNumber() == 32803
								|| ((DASRTException) e).getErrorNumber() == 4))
						{
							l_ret.put(l_variable, e);
						}
						else
						{
							throw e;
						}
					}
				}
				for (ICoreFile l_file : files)
				{
					if (isCancelled(cancelCallback))
					{
						break;
					}

					// The file is counted and progress advances even when copying fails. l_fileCnt
					// therefore counts attempted files, not successful ones.
					IDAFile l_sclFile = sclDevice.getFile(l_file.getName());
					try(InputStream l_in = l_file.createInputStream();
						OutputStream l_out = l_sclFile.createOutputStream();)
					{
						// closed, and parallel closing is no problem
						ByteStreams.copy(l_in, l_out);
					}
					catch (IOException e)
					{
						//If one file couldn't be copied it will not be stopped
						LOG.severe("Error on loading the file " + l_file.getName() + "!" + "\n" + e.getMessage());
					}

					l_fileCnt++;
					l_currentStep++;
					progressListener.progress(l_currentStep, l_maxSteps);
				}
				// Contains only collected variable errors. File failures appear only in the log.
				return l_ret;
			} finally
			{
				try
				{
					// Exclusive access is released before the lock. The nested finally unlocks
					// even if the release throws.
					sclDevice.releaseExclusiveAccess();
				} finally
				{
					m_rwl.unlock();
				}
				// Runs after an abort or a cancel too, so the counts show how far the download
				// got.
				LOG.info("Download of (" + l_variableCnt + "/" + variables.size() + ") variables and (" + l_fileCnt + "/" + files.size() + ") files took: " + (System.currentTimeMillis() - l_start) + "ms");
			}
		}

		/**
		 * Checks if the download must be cancelled.
		 *
		 * @param cancelCallback the callback. If null, {@code false} is returned.
		 *
		 * @return {@code true} if user called cancel, {@code false} otherwise.
		 */
		private boolean isCancelled(CancelCallback cancelCallback)
		{
			if (cancelCallback == null)
			{
				return false;
			}
			return cancelCallback.isCancelled();
		}

		/**
		 * Uploads the file and variable data of the device for the given SCL device.
		 *
		 * @param sclDevice        The SCL device to enable mapping of CoreItem's to DAItem's (CoreVariable -> DAVariable, CoreFile -> DAFile).
		 * @param variables        All variables that should be uploaded from the device.
		 * @param files            All files that should be uploaded from the device.
		 * @param progressListener The progress of the upload is notified to this listener.
		 * @param cancelCallback   If not {@code null} it will return {@code true} if the upload must be cancelled, otherwise {@code false}
		 * @return a Map containing all {@link ICoreVariable}'s with invalid values. Each key represents an invalid {@link ICoreVariable} and the associated
		 * value the associated {@link Exception} regarding the concrete error while reading the variable.
		 * @throws DAException Could be any exception when problem with the upload to the device. This will be thrown from sdd-framework.
		 */
		Map<IDACidItem, Exception> upload(IDADevice sclDevice, Collection<ICoreVariable> variables, Collection<ICoreFile> files, DAProgressListener progressListener, CancelCallback cancelCallback)
				throws DAException
		{
			long l_start = System.currentTimeMillis();
			int l_variableCnt = 0;
			int l_fileCnt = 0;
			try
			{
				// Unlike download, no exclusive access is obtained on the device.
				m_rwl.lock();

				int l_maxSteps = variables.size() + files.size();
				int l_currentStep = 0;

				// TODO: there is no retry in here !!!
				Map<IDACidItem, Exception> l_ret = new HashMap<>();

				LOG.finest("Starting to upload " + variables.size() + " variables");
				for (ICoreVariable l_variable : variables)
				{
					if (isCancelled(cancelCallback))
					{
						break;
					}
					IDANode l_value = null;
					try
					{
						IDAVariable l_sclVariable = sclDevice.getVariable(l_variable.getName());

						l_value = l_sclVariable.read();
						// The value is stamped with the local time of the read.
						l_variable.setValue(l_value, System.currentTimeMillis());
						l_variable.setSynchron(true);
						l_variableCnt++;
						l_currentStep++;
						progressListener.progress(l_currentStep, l_maxSteps);
					}
					catch (DAException e)
					{
						// on device response error keep going, save information for later
						if (e instanceof DAInvalidPathException || e instanceof DAInvalidTypeException || e instanceof DAInvalidValueException)
						{
							l_ret.put(l_variable, e);
						}
						else if (e instanceof DASRTException)
						{
							// for these cases, keep going reading the rest of the variables, save information for later
							if (((DASRTException) e).isCompatibilityRelated())
							{
								l_ret.put(l_variable, e);
							}
							else
							{
								// failed, even if previous calls till here have been successful, notify caller with exception
								throw e;
							}
						}
						else
						{
							// failed, even if previous calls till here have been successful, notify caller with exception
							throw e;
						}
					}
					catch (LazyNodeException e)
					{
						// the value could not be decoded from the device response
						if (e.getCause() instanceof SerializerException)
						{
							// Expected chain: LazyNodeException, then SerializerException, then
							// the actual cause.
							Throwable l_cause = e.getCause().getCause();

							if (l_cause != null)
							{
								if (l_cause instanceof DASRTException)
								{
									// for these cases, keep going reading the rest of the variables, save information for later
									if (((DASRTException) l_cause).isCompatibilityRelated())
									{
										l_ret.put(l_variable, (DASRTException) l_cause);
									}
									else
									{
										// failed, even if previous calls till here have been successful, notify caller with exception
										throw (DASRTException) l_cause;
									}
								}
								else if (l_cause instanceof Exception)
								{
									// just notify the user here for now
									l_ret.put(l_variable, (Exception) l_cause);
								}
								else // Error
								{
									// nothing we can do, just wrap it in a DAException and notify caller
									throw new DAException(l_cause);
								}
							}
							else
							{
								// no nested cause, wrap the serializer exception and notify caller
								throw new DAException(e.getCause());
							}
						}
						else if (e.getCause() instanceof DAException)
						{
							// Rethrows the device error itself instead of the wrapper.
							throw (DAException) e.getCause();
						}
						else
						{
							// any other cause is ignored and reading continues with the next variable
						}
					}
				}
				// A variable whose LazyNodeException had some other cause is neither counted nor
				// put in l_ret, so it gets no replacement value below.
				LOG.finest("Finished uploading of " + l_variableCnt + "/" + variables.size() + " variables.");

				// make sure that the value for invalid variables will no longer be null, but instead take a replay value so every values of variables has a value
				for (IDACidItem l_key : l_ret.keySet())
				{
					// The cast holds because only variables from the loop above are put into
					// l_ret.
					ICoreVariable l_coreVariable = (ICoreVariable)l_key;
					IDANode l_replayValue = l_coreVariable.createValue();
					// Failed variables get a freshly created value with the current time, instead
					// of keeping the previous value.
					l_coreVariable.setValue(l_replayValue, System.currentTimeMillis());
				}
				LOG.finest("Starting to upload " + files.size() + " files");
				for (ICoreFile l_file : files)
				{
					if (isCancelled(cancelCallback))
					{
						break;
					}

					// The same per-file rule as download applies, but failures are logged at INFO
					// instead of SEVERE.
					IDAFile l_sclFile = sclDevice.getFile(l_file.getName());
					try(InputStream l_in = l_sclFile.createInputStream();
						OutputStream l_out = l_file.createUploadedDataConsumer();)
					{
						// closed, and parallel closing is no problem
						ByteStreams.copy(l_in, l_out);
					}
					catch (IOException e)
					{
						//If one file couldn't be copied it will not be stopped
						LOG.info("Error on loading the file " + l_file.getName() + "!" + "\n" + e.getMessage());
					}

					l_fileCnt++;
					l_currentStep++;
					progressListener.progress(l_currentStep, l_maxSteps);
				}
				LOG.finest("Finished uploading of " + l_fileCnt + "/" + files.size() + " files.");
				return l_ret;
			} finally
			{
				m_rwl.unlock();
				// Runs after unlock and also on abort, with the partial counts.
				LOG.info("Upload of (" + l_variableCnt + "/" + variables.size() + ") variables and (" + l_fileCnt + "/" + files.size() + ") files took: " + (System.currentTimeMillis() - l_start) + "ms.");
			}
		}

		/**
		 * Get the IdentVariable for a specified SCL device, connected over deviceCommunicator.
		 *
		 * @param deviceCommunicator the deviceCommunicator to get the IdentVariable.
		 * @return the IdentVariable for this deviceCommunicator.
		 * @throws DAException            on unspecific error from SCL invoked through sdd-framework, for example IOException when connection error occur.
		 */
		IDeviceIdent getDeviceInfo(DeviceCommunicator deviceCommunicator) throws DAException
		{
			// Requires the communicator to be online; otherwise getSclDevice returns null.
			IDADevice l_sclDevice = getSclDevice(deviceCommunicator);
			// Get the ident variable from the device
			IDANode l_deviceIdentValue = l_sclDevice.getVariable("DeviceIdent").read();
			String l_type = l_deviceIdentValue.getChild("Name").getString();
			String l_version = l_deviceIdentValue.getChild("Version").getString();
			Ident l_ident = new Ident(l_type, l_version);
			return l_ident;
		}

	/**
	 * List all available devices of the current connection's hub.
	 *
	 * @param recursive {@code true} means a recursive list, otherwise only the top level hub's devices are listed.
	 *                  For Cola2 connections this can be ignored as the variant has a fixed path to the device.
	 * @return the list of device information.
	 * @throws IOException            thrown on any communication error.
	 */
	List<IDeviceInfo> listDevices(boolean recursive) throws IOException
	{
		// TODO: change this and change the listDevices call towards SCL
		if (m_connection instanceof IOLinkConnection) {
			// hub address of connection is always ROOT-address (no hops yet)
			ArrayList<IDeviceInfo> l_list = new ArrayList<>();
			// Checked before the Cola/Cola2 branch. An IOLink connection yields exactly one entry,
			// at HubAddress.ROOT_ADDRESS, and recursive is ignored.
			l_list.add(((IOLinkConnection) m_connection).getDeviceInfo(HubAddress.ROOT_ADDRESS));
			return l_list;
		}

			if (m_connection.isColaConnection())
				{
					return m_connection.toColaConnection().listDevices(recursive);
				}
			else
				{
					// Cola2 ignores recursive and returns the single device at the empty hub
					// address.
					return Collections.singletonList(m_connection.toCola2Connection().getDeviceInfo(Collections.emptyList()));
				}
		}

		public ICoreDevice getCoreDevice(List<Integer> hubAddress) {
			// Returns the first registered communicator whose hub address is equal by List.equals,
			// that is, same values in the same order. Returns null when none matches. m_rwl is not
			// taken here.
			for (DeviceCommunicator l_deviceCommunicator : m_deviceCommunicators) {
				List<Integer> deviceHubAddress = l_deviceCommunicator.getHubAddress();
				if (deviceHubAddress.equals(hubAddress)) {
					return l_deviceCommunicator.getCoreDevice();
				}
			}
			return null;
		}

		/**
		 * Returns the additional connection status observer which is part of the QoS Controller.
		 * In case of QoS is unused, it could return {@code null}.
		 *
		 * @return the connection status observer or {@code null}.
		 */
		public ConnectionObserver getConnectionObserver() {
			if (m_qoSController != null) {
				return m_qoSController.getConnectionObserver();
			}
			return null;
		}

		/**
		 * Enables or disables the re-connecting.
		 * 
		 * @param reconnectDisabled {@code true} to disable reconnecting, otherwise {@code false}
		 */
		public void setReconnectDisabled(boolean reconnectDisabled) {
			m_reconnectDisabled = reconnectDisabled; 
		}

		/**
		 * Indicates whether reconnecting is disabled.
		 * 
		 * @return {@code true} if reconnecting is disabled, otherwise {@code false}
		 */
		public boolean isReconnectDisabled() {
			return m_reconnectDisabled;
		}
	}
