package de.galrivio.sopas.framework.frontend.menu.menubar.policy;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IConditionListener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibilityConstraints;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibleComponent;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.ConditionObserver;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IVisibilityPolicy;
import de.galrivio.sopas.framework.frontend.services.common.IAppStateListener;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateInfo;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateManager;

import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Factory for creating the ToolMenuPolicy.
 * 
 *
 */
public class ToolMenuPolicyFactory implements IPolicyFactory
{

	/**
	 * Visibility policy for tool menu components.
	 * 
	 *
	 */
	private static class ToolMenuPolicy implements IVisibilityPolicy, IAppStateListener, IConditionListener
	{
		/**
		 * Per-component policy: visibility follows the user level, the enabled state follows the
		 * active device, the optional condition and the button's action.
		 */
		private final IAppStateManager m_manager;
		private final IVisibleComponent m_component;

		private final UserLevel m_minUserLevel;
		private final UserLevel m_maxUserLevel;

		private final boolean m_isProjectRelated;
		private final boolean m_isDeviceRelated;

		private final String m_conditionName;
		private ConditionObserver m_conditionObserver;

		public ToolMenuPolicy(IAppStateManager manager, IVisibleComponent component)
		{
			m_manager = manager;
			m_component = component;

			IVisibilityConstraints l_constraints = component.getVisibilityConstraints();
			m_minUserLevel = (UserLevel) l_constraints.getConstraint("minUserLevel");
			m_maxUserLevel = (UserLevel) l_constraints.getConstraint("maxUserLevel");

			// Unboxing requires both constraints to be present; a missing one throws a
			// NullPointerException here.
			m_isProjectRelated = (Boolean) l_constraints.getConstraint("ProjectRelated");
			m_isDeviceRelated = (Boolean) l_constraints.getConstraint("DeviceRelated");

			m_conditionName = (String) l_constraints.getConstraint("Condition");
		}

		/**
		 * Registers itself as application state listener.
		 * 
		 * @see IVisibilityPolicy#initialize()
		 */
		@Override
		public void initialize()
		{
			// The condition is optional, and the observer is created only once, so a repeated
			// initialize keeps the existing one.
			if ((m_conditionObserver == null) && (m_conditionName != null))
			{
				m_conditionObserver = new ConditionObserver(this, m_conditionName);
				// Seeds the observer with the current device so its state is valid before the
				// first deviceChanged event.
				m_conditionObserver.setCurrentDevice(m_manager.getActiveDevice());
			}
			m_manager.addAppStateListener(this);

			// The listener only reports later changes, so the current state is applied once here.
			updateVisibility();
			updateEnabled();
		}

		/**
		 * Unregisters itself as application state listener.
		 * 
		 * @see IVisibilityPolicy#terminate()
		 */
		@Override
		public void terminate()
		{
			m_manager.removeAppStateListener(this);
			if (m_conditionObserver != null)
			{
				// Clearing the device lets the observer release it before the observer is dropped.
				m_conditionObserver.setCurrentDevice(null);
				m_conditionObserver = null;
			}
		}

		/**
		 * Updates the visibility of the component depending on the user level.
		 */
		protected void updateVisibility()
		{
			UserLevel l_currentUserLevel = m_manager.getUserlevel();

			// Components that are not device related are always visible; the user level range only
			// applies to device-related ones.
			boolean l_visible = (!m_isDeviceRelated)
					|| (l_currentUserLevel.isBetween(m_minUserLevel, m_maxUserLevel));

			m_component.setVisible(l_visible);
		}

		/**
		 * Updates the enabled state of the component depending on if a device
		 * is present and the condition is true.
		 */
		protected void updateEnabled()
		{
			// The active device is read from the view controller, not from the app state manager
			// used elsewhere.
			ViewControllerHost vc = AppContext.getBean("ViewControllerHost",
					ViewControllerHost.class);
			IDeviceObject l_device = vc.getViewController().getActiveDevice();

			// Project-related components are always disabled. Example: device related, no active
			// device, condition true gives disabled.
			boolean l_enabled = (!m_isProjectRelated)
					&& ((!m_isDeviceRelated) || (l_device != null)) && getConditionState();

			if (m_component instanceof AbstractButton)
			{
				//combine the component enabled state with the enabled state
				//of the component's action
				Action l_action = ((AbstractButton) m_component).getAction();
				if (l_action != null)
				{
					// A button is enabled only when its action is enabled too; this never enables
					// a disabled action's button.
					l_enabled &= l_action.isEnabled();
				}
			}
			m_component.setEnabled(l_enabled);
		}

		/**
		 * Returns the current state of the condition. If no ConditionObserver
		 * is defined, then
		 * always true is returned.
		 * 
		 * @return the current condition state
		 */
		public boolean getConditionState()
		{
			if (m_conditionObserver != null)
			{
				return m_conditionObserver.getConditionState();
			}
			else
			{
				return true;
			}
		}

		/**
		 * Notifies about changed user level.
		 * 
		 * @see IAppStateListener#userLevelChanged(UserLevel, IAppStateInfo)
		 */
		@Override
		public void userLevelChanged(UserLevel userLevel, IAppStateInfo info)
		{
			// The user level only affects visibility; the enabled state is left as it is.
			updateVisibility();
		}

		/**
		 * Notifies about a changed the active device.
		 * 
		 * @see IAppStateListener#deviceChanged(IDeviceObject, IAppStateInfo)
		 */
		@Override
		public void deviceChanged(IDeviceObject device, IAppStateInfo info)
		{
			if (m_conditionObserver != null)
			{
				// The observer moves to the new device before updateEnabled reads its condition
				// state.
				m_conditionObserver.setCurrentDevice(device);
			}
			updateEnabled();
		}

		/**
		 * Notifies about a changed condition.
		 * 
		 * @see IConditionListener#conditionChanged(String, boolean)
		 */
		@Override
		public void conditionChanged(String conditionName, boolean newState)
		{
			updateEnabled();
		}
	}

	private final IAppStateManager m_appStateManager;

	/**
	 * Creates a ToolMenuPolicyFactory.
	 * 
	 * @param appStateManager
	 *            the application state manager to be used
	 */
	public ToolMenuPolicyFactory(IAppStateManager appStateManager)
	{
		m_appStateManager = appStateManager;
	}

	/**
	 * Creates a new IVisibilityPolicy for the given component.
	 * 
	 * @param component
	 *            the component the policy to be created for
	 * @return the new policy object
	 */
	@Override
	public IVisibilityPolicy createPolicy(IVisibleComponent component)
	{
		// Every component gets its own policy, and all of them share the one manager.
		return new ToolMenuPolicy(m_appStateManager, component);
	}
}
