/*
 * Takes an Air device online through its devicelet, between GOING_ONLINE and ONLINE transitions.
 * On AuthenticationFailedException it keeps showing the login dialog until the authenticator
 * accepts the credentials. If the dialog is cancelled (null credentials), it logs out of both the
 * authenticator and the core device, and the state still ends as ONLINE. Any other exception
 * returns the state machine to COMMUNICATION_SET and is rethrown.
 */
package de.galrivio.sopas.etlogic.core.operations.goonline;

import de.galrivio.sopas.et.rest.adapter.api.UserLevel;
import de.galrivio.sopas.et.rest.adapter.api.exceptions.AuthenticationFailedException;
import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.core.operations.OperationBase;
import de.galrivio.sopas.etlogic.tasks.common.Credentials;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.ISopasAirDevice;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AirContainerGoOnlineOperation extends OperationBase<Void> {

	private static final Logger LOG = Logger.getLogger(AirContainerGoOnlineOperation.class.getName());

	public AirContainerGoOnlineOperation(ISopasAirDevice a_idpDevice, IDeviceModelStateMachine a_stateMachine,
			IMessageBoxHandler a_msgBoxHandler) {

		super(a_idpDevice, a_stateMachine, a_msgBoxHandler);
	}

	@Override
	public Void call() throws Exception {

		try {

			getStateMachine().triggerTransition(ModelState.GOING_ONLINE);
			getDevice().getModelContext().getDevicelet().goOnline();
		}
		catch (AuthenticationFailedException e) {

			LOG.log(Level.FINE, "Authentication failed");

			Credentials l_credentials;
			do {
				l_credentials = getMsgBoxHandler().showLoginDialog(getDevice());
				// The break skips the while condition, which would otherwise read the null
				// credentials.
				if (l_credentials == null) {

					getDevice().getModelContext().getDevicelet().getAuthenticator().logout();
					getDevice().getCoreDevice().logout();
					break;
				}
			}
			// Example: the first credentials are rejected, so login returns false and the dialog
			// appears again; the second set is accepted and the loop ends. The UserLevel is
			// rebuilt from the ordinal held in the credentials.
			while (!getDevice().getModelContext().getDevicelet().getAuthenticator().login(
					UserLevel.fromOrdinal(l_credentials.getUserLevel().intValue()),
					l_credentials.getPassword()));

		}
		catch (Exception e) {

			getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
			throw e;

		}

		getStateMachine().triggerTransition(ModelState.ONLINE);

		return null;
	}

	@Override
	public ISopasAirDevice getDevice() {

		return (ISopasAirDevice) super.getDevice();
	}
}
