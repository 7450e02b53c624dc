package de.galrivio.sopas.device.integration.adapter;

import de.galrivio.sopas.control.api.DAAction;
import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.device.integration.internal.InternalContext;
import de.galrivio.sopas.device.integration.internal.action.InternalActionWrapper;

import javax.swing.Action;

/**
 * Extension of internal wrapper to shield the new API interface and provide an instance of <code>IDAActionContext</code>.
 *
 */
public class DAActionWrapper extends InternalActionWrapper {

	/**
	 * Standard constructor.
	 *
	 * @param action the wrapped action.
	 */
	public DAActionWrapper(Action action) {
		super(action);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialize(InternalContext context) {
		// The base wrapper is initialized before the DA action receives its context.
		super.initialize(context);

		if (getAction() instanceof DAAction) {
			DAActionContextAdapter l_actionContext;

			Object l_menuContext = getMenuContext();

			// A menu context that is a DAControl becomes the popup context. Any other value,
			// including null, gives a context without one.
			if (l_menuContext instanceof DAControl) {
				l_actionContext = new DAActionContextAdapter(context, (DAControl) l_menuContext);
			}
			else {
				l_actionContext = new DAActionContextAdapter(context);
			}

			((DAAction) getAction()).initialize(l_actionContext);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void terminate() {
		// Teardown runs in the reverse order of initialize: the DA action terminates before the
		// base wrapper.
		if (getAction() instanceof DAAction) {
			((DAAction) getAction()).terminate();
		}

		super.terminate();
	}

}
