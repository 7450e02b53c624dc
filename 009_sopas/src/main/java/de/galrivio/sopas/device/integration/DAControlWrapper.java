/*
 * Hosts a DAControl as a device-page edit element. The constructor only stores the control and its
 * control info. initialize builds a common context and a configuration from the element's device,
 * hands them to the control, and then places the control's Swing component in the centre of a
 * BorderLayout. The control's policy reports back through ControlStateAdapter, which maps the
 * consistency and synchronisation flags to the element's control state and visibility. The editing
 * hooks inherited from ETEditElement are left empty. terminate removes the component and shuts the
 * control down, and show and hide notifications are passed on to the context adapter.
 */
package de.galrivio.sopas.device.integration;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.DAControlPolicy;
import de.galrivio.sopas.control.api.DAControlPolicyListener;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.integration.adapter.DAControlContextAdapter;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.print.DAControlPrintProcessor;
import de.galrivio.sopas.framework.frontend.devicepage.ETEditElement;
import de.galrivio.sopas.framework.frontend.devicepage.controlstate.ControlState;
import de.galrivio.sopas.framework.frontend.devicepage.layout.labelalignment.DAControlLayoutFactory;
import de.galrivio.sopas.framework.frontend.interfaces.IShowable;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;
import de.galrivio.sopas.utils.Assert;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * A DAControlWrapper is an ETEditElement which wraps the
 * {@link DAControl}. All states of the given {@link DAControlPolicy} are managed by the wrapper.
 * 
 */
public final class DAControlWrapper extends ETEditElement implements IShowable {

	private static final Logger LOG = Logger.getLogger(DAControlWrapper.class.getName());

	private static final long serialVersionUID = -2334878175915749539L;

	private final DAControl m_control;
	/**
	 * Holds the control's Swing component; it is null before initialize and after a successful
	 * terminate.
	 */
	private JComponent m_component;
	private final ControlInfo m_userControlInfo;
	/**
	 * Stays null until initialize runs, so componentHidden and componentShown must not be called
	 * before it.
	 */
	private DAControlContextAdapter m_controlContext;

	/**
	 * creates the swing based DAController
	 * 
	 * @param control the wrapped control
	 * @param usercontrolInfo the user specific configuration for the control
	 */
	public DAControlWrapper(DAControl control, ControlInfo usercontrolInfo) {
		// Every other method uses m_control without a null check, so this single check covers them
		// all.
		Assert.evalAssertion(control != null, "The wrapped control must not be null.");
		m_control = control;
		m_userControlInfo = usercontrolInfo;
	}

	@Override
	public void initialize() {
		extractValuesFromArguments();

		// The device is read back from the common context, so the configuration and the adapter
		// both use the same device.
		final InternalCommonContext l_commonContext = new InternalCommonContext(this, getDevice(), null, null);
		final IDADevice l_device = l_commonContext.getDevice();
		final InternalControlConfiguration l_configuration = new InternalControlConfiguration(m_userControlInfo,
				l_device);
		m_controlContext = new DAControlContextAdapter(l_commonContext, l_configuration);

		// The component and the policy are requested only after this call, because the control is
		// initialized here first.
		m_control.initialize(m_controlContext);

		// configure the visual appearance of the control
		setLayout(new BorderLayout());
		m_component = m_control.getComponent();

		final boolean l_compactLayout = m_userControlInfo.isCompactLayout();
		final LayoutManager l_controlLayout = DAControlLayoutFactory.createLayout(m_control, getAlignmentHelper(),
				l_compactLayout);
		// When the factory returns no layout, the component keeps the layout it already has.
		if (l_controlLayout != null) {
			m_component.setLayout(l_controlLayout);
		}

		final DAControlPolicy l_policy = m_control.getPolicy();
		if (l_policy != null) {
			// The listener is registered before fireStates so that the fired states reach it at
			// once; without that, the element would keep its defaults until the first change.
			l_policy.addControlPolicyListener(new ControlStateAdapter());
			l_policy.fireStates(); // fire states, to force synchronisation
		}

		Assert.evalAssertion(m_component != null, "The swing component must not be null.");
		// Putting the component in CENTER lets it fill the whole element.
		add(m_component, BorderLayout.CENTER);
	}

	@Override
	public void terminate() {
		// The component is removed only when it is still present, that is after initialize and
		// before a successful terminate.
		if (m_component != null) {
			remove(m_component);
		}
		try {
			m_control.terminate();
		} catch (final Throwable e) {
			final StringBuffer l_stackstrace = new StringBuffer();
			for (final StackTraceElement l_elem : e.getStackTrace()) {
				l_stackstrace.append("   ");
				l_stackstrace.append(l_elem.toString());
				l_stackstrace.append("\n");
			}
			LOG.log(Level.SEVERE, "error terminating control : " + m_control.getName() + " because of: " + e + "\n"
					+ l_stackstrace.toString());
			throw e;
		}
		// Clearing the field keeps a second terminate from removing the component again.
		m_component = null;
	}

	// --- overridden methods

	@Override
	public String[] getParameterNames() {
		final List<String> l_result = new ArrayList<String>();
		final Collection<?> l_relatedVariables = m_control.getRelatedVariables();
		// Names keep the iteration order of the related variables; each entry is cast to
		// IDAVariable, and an empty collection gives an empty array.
		for (final Iterator<?> i = l_relatedVariables.iterator(); i.hasNext();) {
			final IDAVariable l_variable = (IDAVariable) i.next();
			l_result.add(l_variable.getName());
		}
		return l_result.toArray(new String[0]);
	}

	@Override
	public String getLabel() {
		return m_control.getName();
	}

	@Override
	public void addActionListener(final ActionListener actionListener) {
		// do nothing
	}

	@Override
	protected void enableEditElement(final boolean state) {
		// do nothing, we do everything as part of the DAControlPolicy
	}

	@Override
	public Dimension getGridSize() {
		return null;
	}

	@Override
	protected void saveValue() {
		// do nothing
	}

	@Override
	protected void updateValue(final Object newValue) {
		// do nothing
	}

	@Override
	public String getXML() {
		// A new print processor is created on every call and turns the control into the XML text.
		return new DAControlPrintProcessor().process(m_control);
	}

	@Override
	public void focusGained(final FocusEvent e) {
		// do nothing
	}

	@Override
	public void focusLost(final FocusEvent e) {
		// do nothing
	}

	// ---- IShowable

	@Override
	public void componentHidden() {
		m_controlContext.controlHidden();
	}

	@Override
	public void componentShown() {
		m_controlContext.controlShown();
	}

	// --- inner classes

	/**
	 * Used to manage the state of the control
	 * 
	 */
	class ControlStateAdapter extends DAControlPolicyListener {

		/**
		 * Both flags start true, so the state stays normal until the policy reports otherwise.
		 */
		private boolean m_synchron = true;

		private boolean m_consistent = true;

		/**
		 * updates the internal synchron state
		 */
		@Override
		public void synchronChanged(final boolean isSynchron) {
			m_synchron = isSynchron;
			updateControlState();
		}

		/**
		 * sets the state of the control to {@link ControlState#STATUS_VIOLATED_CONDITION} if false
		 */
		@Override
		public void consistentChanged(final boolean isConsistent) {
			m_consistent = isConsistent;
			updateControlState();
		}

		@Override
		public void visibleChanged(final boolean isVisible) {
			// This shows or hides the whole wrapper element, not just the inner component.
			setVisible(isVisible);
		}

		/**
		 * Inconsistency wins over synchronisation: when both flags are false the result is
		 * STATUS_VIOLATED_CONDITION, and only when both are true is the result STATUS_NORMAL.
		 */
		private void updateControlState() {
			if (!m_consistent) {
				setControlState(ControlState.STATUS_VIOLATED_CONDITION);
			} else if (!m_synchron) {
				setControlState(ControlState.STATUS_OUT_OF_SYNC);
			} else {
				setControlState(ControlState.STATUS_NORMAL);
			}
		}
	}

	public DAControl getDAControl() {
        return m_control;
    }
}
