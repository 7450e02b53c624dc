/*
 * Model context for a SOPASair device that bridges the device model to a devicelet on a shared
 * embedded web server. The constructor starts the web server. onConfigure creates the devicelet
 * for the device UID on a port from the configured range, attaches login commands and a connection
 * observer, builds SopasJS over the devicelet's clients, and writes the chosen port into the core
 * device. onOnline refreshes device information and imports an attached, block-encrypted parameter
 * set. The failure and destroy callbacks take the devicelet offline or tear it down. The
 * maintenance operations forward to the devicelet's target and wrap its responses in the DFX
 * response types.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.et.rest.adapter.api.IBinaryResponse;
import de.galrivio.sopas.et.rest.adapter.api.IDevicelet;
import de.galrivio.sopas.et.rest.adapter.api.IJsonResponse;
import de.galrivio.sopas.et.rest.adapter.api.ISetiCommandHandler;
import de.galrivio.sopas.et.rest.adapter.api.ITargetConnectionObserver;
import de.galrivio.sopas.et.rest.adapter.api.IWebServer;
import de.galrivio.sopas.et.rest.adapter.api.PortRange;
import de.galrivio.sopas.et.rest.adapter.api.UserLevel;
import de.galrivio.sopas.et.systemproperties.ETSystemProperties;
import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.events.DeviceTryReconnectEvent;
import de.galrivio.sopas.etlogic.units.UnitSystemSwitch;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.framework.device.view.ISopasAirDevice;
import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;
import de.galrivio.sopas.idefix.model.api.air.DFXAirModel;
import de.galrivio.sopas.idefix.model.api.air.DFXWebserverStatus;
import de.galrivio.sopas.idefix.model.api.air.IDFXAirModelContext;
import de.galrivio.sopas.idefix.model.api.air.IDFXBinaryWebserverResponse;
import de.galrivio.sopas.idefix.model.api.air.IDFXJsonWebserverResponse;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class AirModelContext extends ETDeviceModelContext implements IDFXAirModelContext {
	private static final Logger LOG = Logger.getLogger(AirModelContext.class.getName());
	private static final String VAR_WEBSERVER_PORT = "webserverPort";
	private static final int DEFAULT_HTTP_PORT = 80;
	private final IWebServer m_webserver;
	private IDevicelet m_devicelet;
	private SopasJS m_sopasJs;

	public AirModelContext(ISopasAirDevice device, IDeviceModelStateMachine stateMachine, DFXAirModel model, IGlobalTaskManager taskManager, UnitSystemSwitch unitSystem) {
		super(device, stateMachine, model, taskManager, unitSystem);
		// The web server comes from the application context as the "WebServer" bean and is started
		// here, before onConfigure creates a devicelet on it.
		m_webserver = AppContext.getBean("WebServer", IWebServer.class);
		m_webserver.start(WEBSERVER_STARTTIMEOUT, TimeUnit.MILLISECONDS);
	}

	@Override
	protected ISopasAirDevice getDevice() {
		return super.getDevice().toSopasAirDevice();
	}

	@Override
	public DFXAirModel getModel() {
		return (DFXAirModel) super.getModel();
	}
	
	public IDevicelet	getDevicelet() {
		return m_devicelet;
	}
	
	public SopasJS getSopasJsCommands() {
		return m_sopasJs;
	}
	
	public int getLocalPort() {
		// Before onConfigure has created a devicelet, or after onDestroy has cleared it, the port
		// reported is 80.
		return m_devicelet != null ? m_devicelet.getLocalPort() : DEFAULT_HTTP_PORT;
	}

	@Override
	public void onRunning() {
		super.onRunning();
		getModel().setModelContext((IDFXAirModelContext) this);
	}

	@Override
	public void onConfigure() {
		super.onConfigure();
		final ISetiCommandHandler l_deviceCommands = new AirDeviceCommands(getDevice());
		try {
			// The devicelet is keyed by the device UID. Its port comes from the port-range system
			// property, falling back to WEBSERVER_DEFAULT_PORTRANGE. The AirDeviceCommands
			// instance lets the devicelet trigger login and logout on this device.
			m_devicelet = m_webserver.createDevicelet(getDevice().getUID(), 
					ETSystemProperties.ETONAIR_WEBSERVER_PORTRANGE.getValue(WEBSERVER_DEFAULT_PORTRANGE).map(PortRange::fromBounds).get(), 
					l_deviceCommands);
			m_devicelet.addTargetConnectionObserver(new AirConnectionObserver());
			m_sopasJs = new SopasJS(m_devicelet.getClients());
			// The port actually chosen is written into the core device's webserverPort variable by
			// creating a value, setting the number and writing it back.
			IDANode l_nodePort = getCoreDevice().getVariable(VAR_WEBSERVER_PORT).createValue();
			l_nodePort.setNumber(m_devicelet.getLocalPort());
			getCoreDevice().getVariable(VAR_WEBSERVER_PORT).write(l_nodePort);
		}
		catch (DAException e) {
			LOG.log(Level.SEVERE, "Failed to write local port to SOPASair core device: " + e.getMessage());
		}
		catch (Exception e) {
			LOG.log(Level.SEVERE, "Failed to configure AirModelContext!", e);
		}
	}

	@Override
	public void onGoingOnlineFailed() {
		super.onGoingOnlineFailed();
		m_devicelet.goOffline();
	}

	@Override
	public void onCheckConnectionFailed() {
		super.onCheckConnectionFailed();
		m_devicelet.goOffline();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// SopasJS is dropped before the devicelet is destroyed. Once m_devicelet is cleared,
		// getLocalPort falls back to 80.
		m_sopasJs = null;
		m_devicelet.destroy();
		m_devicelet = null;
	}

	@Override
	public void onOnline() {
		super.onOnline();

		getDevice().setDeviceInfo(m_devicelet.getTarget().getInformation());

		// An attachment is optional. When present, its decrypted contents are restored as a
		// parameter set once the device is online.
		InputStream l_deviceDataIn = getDevice().getAttachment();
		if (l_deviceDataIn != null) {
			try {
				byte[] l_buffer = IOUtils.toByteArray(l_deviceDataIn);

				Cipher l_decrypter = Cipher.getInstance("RC4");
				SecretKeySpec l_secretKey = new SecretKeySpec("RC4_KEY_PLACEHOLDER".getBytes(), "RC4");

				// Blocks start after the header; each one is a big-endian length followed by RC4 data
				int l_fileOffset = 0x16;
				// The bytes before the starting offset are never touched. From there the buffer
				// must consist only of complete blocks, each a 4-byte length followed by that many
				// encrypted bytes.
				while( l_fileOffset < l_buffer.length ){
					// Fewer than 4 bytes left means a truncated length prefix, and the whole
					// import is abandoned.
					if (l_buffer.length - l_fileOffset < 4) {
						throw new IOException("Incomplete block header in parameterset.");
					}
					// The length is read big-endian. For example, the bytes 00 00 01 00 give 256.
					// A first byte of 0x80 or more yields a negative int, which the check below
					// rejects.
					int l_blockLength = ((l_buffer[l_fileOffset] & 0xFF) << 24 & ~0x00FFFFFF)
							|((l_buffer[l_fileOffset+1] & 0xFF) << 16 & 0x00FF0000)
							|((l_buffer[l_fileOffset+2] & 0xFF) << 8 & 0x0000FF00)
							|( l_buffer[l_fileOffset+3] & 0x000000FF );

					l_fileOffset += 4;

					// The block must fit in what remains of the buffer. A zero-length block is
					// accepted and simply skipped.
					if (l_blockLength < 0 || l_blockLength > l_buffer.length - l_fileOffset) {
						throw new IOException("Invalid block length in parameterset.");
					}

					byte[] l_blockData = new byte[l_blockLength];

					System.arraycopy(l_buffer, l_fileOffset, l_blockData, 0, l_blockLength);

					// Re-initializing for each block restarts the RC4 keystream, so each block is
					// processed from the start of the key. RC4 XORs data with its keystream, so
					// encrypt mode also reverses the encryption.
					l_decrypter.init(Cipher.ENCRYPT_MODE, l_secretKey);

					l_blockData = l_decrypter.doFinal(l_blockData);

					// The output has the input's length and overwrites the ciphertext in place, so
					// the buffer keeps its header and length prefixes, with decrypted block
					// contents.
					System.arraycopy(l_blockData, 0, l_buffer, l_fileOffset, l_blockLength);

					l_fileOffset += l_blockLength;
				}

				// Restore is called only after every block was processed, so a malformed file
				// restores nothing. The response returned by the restore is not examined.
				restoreParameterset(l_buffer);
			} catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
				LOG.log(Level.SEVERE, "Can't import the selected parameterset.");
			}
		}
	}

	public IDFXJsonWebserverResponse restoreParameterset(byte[] restoreFileContent) {
		return new JsonResponse(m_devicelet.getTarget().restoreParameterset(restoreFileContent));
	}
	
	public IDFXBinaryWebserverResponse backupParameterset(String filename) {
		return new BinaryResponse(m_devicelet.getTarget().backupParameterset(filename));
	}
	
	public IDFXJsonWebserverResponse listParametersets() {
		return new JsonResponse(m_devicelet.getTarget().listParametersets());
	}
	
	public boolean supportsSavePermanent() {
		// Each supports check needs an online devicelet and the matching capability flag in the
		// target's information. The trigger methods throw UnsupportedOperationException when their
		// check fails.
		if(m_devicelet.isOnline() && m_devicelet.getTarget().getInformation().supportsConfigurationPersistence()) {
			return true;
		} else {
			return false;
		}
	}
	
	public DFXWebserverStatus triggerSavePermanent() {
		if (!supportsSavePermanent()) {
			throw new UnsupportedOperationException("Save permanent not supported!");
		}
		
		// The numeric status code of the target's reply is mapped to DFXWebserverStatus through
		// fromInt.
		return DFXWebserverStatus.fromInt(m_devicelet.getTarget().savePermanent().getCode());
	}
	
	public boolean supportsRestoreApplicationDefaults() {
		if(m_devicelet.isOnline() && m_devicelet.getTarget().getInformation().supportsApplicationReset()) {
			return true;
		} else {
			return false;
		}
	}
	
	public IDFXJsonWebserverResponse triggerRestoreApplicationDefaults() {
		if (!supportsRestoreApplicationDefaults()) {
			throw new UnsupportedOperationException("Restore to application defaults is not supported!");
		}
		
		return new JsonResponse(m_devicelet.getTarget().restoreApplicationDefaults());
	}
	
	public boolean supportsRestoreFactoryDefaults() {
		if(m_devicelet.isOnline() && m_devicelet.getTarget().getInformation().supportsFactoryReset()) {
			return true;
		} else {
			return false;
		}
	}
	
	public IDFXJsonWebserverResponse triggerRestoreFactoryDefaults() {
		if (!supportsRestoreFactoryDefaults()) {
			throw new UnsupportedOperationException("Restore to factory defaults is not supported!");
		}
		
		return new JsonResponse(m_devicelet.getTarget().restoreFactoryDefaults());
	}
	
	public IDFXJsonWebserverResponse changePassword(DFXUserLevel authUl, String authPw, DFXUserLevel targetUl, String oldPassword, String newPassword) {
		// User levels are translated by ordinal, so DFXUserLevel and UserLevel must list their
		// levels in the same order.
		return new JsonResponse(m_devicelet.getTarget().changePassword(UserLevel.fromOrdinal(authUl.ordinal()), authPw, UserLevel.fromOrdinal(targetUl.ordinal()), oldPassword, newPassword));
	}
	
	/**
	 * Adapts a devicelet JSON response to the model's interface by converting its status code to
	 * DFXWebserverStatus and passing the data through.
	 */
	private static class JsonResponse implements IDFXJsonWebserverResponse {
		private IJsonResponse m_delegate;
		
		private JsonResponse(IJsonResponse response) {
			m_delegate = response;
		}
		
		@Override
		public DFXWebserverStatus getStatus() {
			return DFXWebserverStatus.fromInt(m_delegate.getStatus().getCode());
		}
		
		@Override
		public JSONObject getData() {
			return m_delegate.getData();
		}
	}
	
	private static class BinaryResponse implements IDFXBinaryWebserverResponse {
		private IBinaryResponse m_delegate;
		
		public BinaryResponse(IBinaryResponse response) {
			m_delegate = response;
		}
		
		@Override
		public DFXWebserverStatus getStatus() {
			return DFXWebserverStatus.fromInt(m_delegate.getStatus().getCode());
		}

		@Override
		public byte[] getData() {
			return m_delegate.getData();
		}
	}

	private class AirConnectionObserver implements ITargetConnectionObserver {
		private static final int RECONNECT_TIMEOUT = 10000;
	
		public void onConnectionOpen() {
			// nothing to do
		}
		
		public void onConnectionLost() {
			// Checking the current state avoids triggering a transition into the state the machine
			// is already in.
			if (!ModelState.CHECK_CONNECTION.equals(getStateMachine().getCurrentState())) {
				getStateMachine().triggerTransition(ModelState.CHECK_CONNECTION);
			}
			// This waits up to 11 seconds on the observer's calling thread. Any outcome other than
			// an in-time YES moves the model to COMMUNICATION_SET.
			if (!askForReconnect()) {
				getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
			}
		}
		
		public void onReconnect() {
			getStateMachine().triggerTransition(ModelState.ONLINE);
		}
		
		public void onConnectionClosed() {
			// nothing to do
		}
		
		private boolean askForReconnect() {
			// Whoever handles the posted event is expected to set the answer and count down the
			// latch.
			CountDownLatch l_latch = new CountDownLatch(1);
			DeviceTryReconnectEvent l_event = new DeviceTryReconnectEvent(getDevice(), RECONNECT_TIMEOUT, l_latch);
			EventBus.post(l_event);
	
			boolean l_didAnswerInTime;
			try {
				// The wait is 10000 + 1000 = 11000 ms, one second longer than the timeout handed
				// to the event. An interrupt counts as no answer.
				l_didAnswerInTime = l_latch.await(RECONNECT_TIMEOUT + 1000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				l_didAnswerInTime = false;
			}
			// Reconnecting only happens when the latch was released in time and the answer is YES.
			// A late or missing answer means no.
			return l_didAnswerInTime ? DeviceTryReconnectEvent.Answer.YES.equals(l_event.getAnswer()) : false;
		}
	}
	
}
