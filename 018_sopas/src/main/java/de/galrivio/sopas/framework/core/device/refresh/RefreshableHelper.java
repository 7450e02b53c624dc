/*
 * Keeps the refresh modes requested for one parameter on its core variable and turns the
 * variable's refresh-instruction changes into IRefreshableListener notifications about the
 * parameter. Each key, often a listener, owns at most one RefreshMode in m_registered, and the
 * matching DARefreshInstruction from convertToDA is added to the variable; removing the key
 * removes it again. Removing a refreshable listener also drops any mode registered under it.
 * switchTo moves listeners and instructions to a replacement variable, and the mutating methods
 * synchronize on this helper.
 */
package de.galrivio.sopas.framework.core.device.refresh;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CoreVariable;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;
import de.galrivio.sopas.framework.core.device.model.ICoreVariable;
import de.galrivio.sopas.utils.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RefreshableHelper extends RefreshableListenerSupport implements IRefreshable, IDARefreshInstructionListener {

	private static final Logger LOG = Logger.getLogger(RefreshableHelper.class.getName());

	private final HashMap<Object, RefreshMode> m_registered;
	private final IParameter m_parameter;
	private ICoreVariable m_variable;
	/**
	 * The previous instruction seen in currentRefreshInstructionChanged, needed to report leaving
	 * event mode when the instruction becomes null.
	 */
	private DARefreshInstruction m_lastRefreshInstruction;

	public RefreshableHelper(IParameter parameter, ICoreVariable variable) {
		super();

		m_parameter = parameter;
		m_variable = variable;

		m_registered = new HashMap<Object, RefreshMode>();
	}

	public synchronized void addRefreshMode(Object key, RefreshMode mode) {
		if (mode.isNoRefresh()) {
			return;
		}

		// A cyclic or timer mode with interval 0 is rejected with a warning and leaves any earlier
		// mode for the key in place.
		if ((mode.isCyclicMode() && mode.getInterval() == 0) || (mode.isTimerMode() && mode.getInterval() == 0)) {
			LOG.log(Level.WARNING, "Invalid update rate 0.");

			return;
		}

		// Removing first makes a second call for the same key replace its instruction instead of
		// stacking two on the variable; the mode stays registered even if adding its instruction
		// fails.
		removeRefreshMode(key);
		m_registered.put(key, mode);
		try {
			m_variable.addRefreshInstruction(convertToDA(mode));
		}
		catch (DAInvalidTypeException e) {
			LOG.log(Level.SEVERE, e.getLocalizedMessage());
		}
	}

	public synchronized void removeRefreshMode(Object key) {
		RefreshMode l_mode = m_registered.get(key);
		if (l_mode != null) {
			try {
				m_variable.removeRefreshInstruction(convertToDA(l_mode));
			}
			catch (DAInvalidTypeException e) {
				LOG.log(Level.SEVERE, e.getLocalizedMessage());
			}
			finally {
				// The key is dropped even when removing the instruction fails, so a failed removal
				// is never retried.
				m_registered.remove(key);
			}
		}
	}

	public boolean isEventEnabled() {
		return DARefreshInstruction.EVENT.equals(m_variable.getCurrentRefreshInstruction());
	}

	@Override
	public long getTimerInterval() {
		DARefreshInstruction l_ri = m_variable.getCurrentRefreshInstruction();
		if (l_ri != null && l_ri.getPeriod() > 0) {
			return l_ri.getPeriod();
		}

		return 0;
	}

	@Override
	public long getCyclicInterval() {
		return getTimerInterval();
	}

	public synchronized void addRefreshableListener(IRefreshableListener listener) {
		super.addRefreshableListener(listener);
	}

	public synchronized void removeRefreshableListener(IRefreshableListener listener) {
		super.removeRefreshableListener(listener);
		// Any mode registered with this listener as its key is withdrawn as well.
		removeRefreshMode(listener);
	}

	public void currentRefreshInstructionChanged(IDAVariable source,
			DARefreshInstruction newRefreshInstruction) {
		Assert.evalAssertion(source.equals(m_variable), "Callback came from wrong source.");

		// Order matters: EVENT followed by null reports event off; EVENT reports event on; a
		// positive period, e.g. 1000, reports timer interval 1000; anything else reports 0. Going
		// from EVENT straight to cyclic 1000 fires only the timer change.
		if (DARefreshInstruction.EVENT.equals(m_lastRefreshInstruction) && newRefreshInstruction == null) {
			fireEventStateChanged(m_parameter, false);
		}
		else if (DARefreshInstruction.EVENT.equals(newRefreshInstruction)) {
			fireEventStateChanged(m_parameter, true);
		}
		else if (newRefreshInstruction != null && newRefreshInstruction.getPeriod() > 0) {
			fireTimerIntervalChanged(m_parameter, newRefreshInstruction.getPeriod());
		}
		else {
			fireTimerIntervalChanged(m_parameter, 0);
		}

		m_lastRefreshInstruction = newRefreshInstruction;
	}

	public void currentRefreshInstructionChanged(IDAEvent source,
			DARefreshInstruction newRefreshInstruction) {
		// nothing
	}

	/**
	 * Moves the refresh listeners and registered refresh instructions from the current variable
	 * to the given one.
	 * @param newVariable the variable to switch to
	 */
	public synchronized void switchTo(ICoreVariable newVariable) {
		ICoreVariable l_oldVariable = m_variable;

		// Requires the current variable to be a CoreVariable, the class that exposes its refresh
		// listeners.
		List<?> l_refreshListeners = ((CoreVariable)l_oldVariable).getRefreshListeners();

		Set<?> l_modes = m_registered.entrySet();
		try {
			for (Iterator<?> it = l_refreshListeners.iterator(); it.hasNext();) {
				IDARefreshInstructionListener l_listener = (IDARefreshInstructionListener)it.next();
				newVariable.addRefreshableListener(l_listener);
			}

			for (Iterator<?> it = l_modes.iterator(); it.hasNext();) {
				Map.Entry<?, ?> l_modeEntry = (Map.Entry<?, ?>)it.next();
				RefreshMode l_mode = (RefreshMode)l_modeEntry.getValue();

				// A failure for one mode is logged and the loop carries on with the remaining
				// modes.
				try {
					l_oldVariable.removeRefreshInstruction(convertToDA(l_mode));
					newVariable.addRefreshInstruction(convertToDA(l_mode));
				}
				catch (DAInvalidTypeException e) {
					LOG.log(Level.SEVERE, new StringBuilder("Error changing refresh instruction [")
							.append(e)
							.append("]")
							.toString());
				}
			}
		}
		finally {
			// Runs even if moving fails, so the helper always points at newVariable afterwards and
			// the old variable loses its refresh listeners.
			m_variable = newVariable;

			for (Iterator<?> it = l_refreshListeners.iterator(); it.hasNext();) {
				IDARefreshInstructionListener l_listener = (IDARefreshInstructionListener)it.next();
				l_oldVariable.removeRefreshableListener(l_listener);
			}
		}
	}

	/**
	 * Maps event mode to EVENT, cyclic or timer mode to a cyclic instruction with the interval
	 * cast to int, e.g. 500 gives a 500 cyclic instruction, and any other mode to null.
	 */
	private static DARefreshInstruction convertToDA(RefreshMode mode) {
		DARefreshInstruction l_mode;
		if (mode.isEventMode()) {
			l_mode = DARefreshInstruction.EVENT;
		}
		else if (mode.isCyclicMode() || mode.isTimerMode()) {
			l_mode = DARefreshInstruction.getCyclicInstance((int)mode.getInterval());
		}
		else {
			l_mode = null;
		}

		return l_mode;
	}
}
