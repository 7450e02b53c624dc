/*
 * Gives each menu component a policy that reads the component's visibility constraints once and
 * then follows the application state manager. User level changes drive visibility; project, device
 * and named condition changes drive enablement. A component with a condition name gets a
 * ConditionObserver that tracks the active device and reports back through conditionChanged.
 * initialize registers the policy and applies both states at once, and terminate unregisters it
 * and detaches the observer.
 */
package de.galrivio.sopas.et.swinggui.multiview.menu.menubar;

import de.galrivio.sopas.et.swinggui.multiview.core.IProject;
import de.galrivio.sopas.et.swinggui.multiview.services.common.IAppStateListener;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateInfo;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateManager;
import de.galrivio.sopas.framework.common.IConditionListener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibilityConstraints;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibleComponent;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.ConditionObserver;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IVisibilityPolicy;

import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Creates policies for menu-items in this tool.
 * 
 */
public class ToolMenuPolicyFactory implements IPolicyFactory
{
	// Additional policy properties
	// ProjectRelated: Component depends on a project selection
	// DeviceRelated: Component depends on a device selection

	private static class ToolMenuPolicy implements IVisibilityPolicy, IAppStateListener, IConditionListener
	{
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
			// ProjectRelated and DeviceRelated are unboxed to boolean, so both constraints must be
			// set on every component.
			m_isProjectRelated = (Boolean) l_constraints.getConstraint("ProjectRelated");
			m_isDeviceRelated = (Boolean) l_constraints.getConstraint("DeviceRelated");
			m_conditionName = (String) l_constraints.getConstraint("Condition");
		}

		public void initialize()
		{
			// Created once per initialize/terminate cycle and seeded with the device active now,
			// so the first condition state matches the current selection.
			if (m_conditionObserver == null && m_conditionName != null)
			{
				m_conditionObserver = new ConditionObserver(this, m_conditionName);
				m_conditionObserver.setCurrentDevice(m_manager.getActiveDevice());
			}
			m_manager.addAppStateListener(this);

			updateVisibility();
			updateEnabled();
		}

		public void terminate()
		{
			m_manager.removeAppStateListener(this);
			if (m_conditionObserver != null)
			{
				m_conditionObserver.setCurrentDevice(null);
				m_conditionObserver = null;
			}
		}

		protected void updateVisibility()
		{
			UserLevel l_currentUserLevel = m_manager.getUserlevel();
			// Only device-related items depend on the user level. An item that is not device
			// related is always visible, whatever its level range.
			boolean l_visible = !m_isDeviceRelated || l_currentUserLevel.isBetween(m_minUserLevel, m_maxUserLevel);

			m_component.setVisible(l_visible);
		}

		protected void updateEnabled()
		{
			IProject l_project = m_manager.getProject();
			IDeviceObject l_device = m_manager.getActiveDevice();
			// Example: a project-related item while no project is open gets false. A
			// device-related item with a device selected and no condition gets true.
			boolean l_enabled = (!m_isProjectRelated || l_project != null) && (!m_isDeviceRelated || l_device != null) && getConditionState();

			if (m_component instanceof AbstractButton)
			{
				Action l_action = ((AbstractButton) m_component).getAction();
				if (l_action != null)
				{
					// A button whose own action is disabled stays disabled even when every state
					// check passes.
					l_enabled &= l_action.isEnabled();
				}
			}

			m_component.setEnabled(l_enabled);
		}

		public boolean getConditionState()
		{
			if (m_conditionObserver != null)
			{
				return m_conditionObserver.getConditionState();
			}
			else
			{
				// Without a condition, this check never restricts enablement.
				return true;
			}
		}

		public void userLevelChanged(UserLevel userLevel, IAppStateInfo info)
		{
			// Only visibility depends on the user level, so enablement is not recomputed here.
			updateVisibility();
		}

		public void deviceChanged(IDeviceObject device, IAppStateInfo info)
		{
			if (m_conditionObserver != null)
			{
				// Moves the condition observer to the new device before updateEnabled reads the
				// condition state.
				m_conditionObserver.setCurrentDevice(device);
			}

			updateEnabled();
		}

		public void projectChanged(IProject project, IAppStateInfo info)
		{
			updateEnabled();
		}

		public void conditionChanged(String conditionName, boolean newState)
		{
			updateEnabled();
		}
	}

	private final IAppStateManager m_appStateManager;

	public ToolMenuPolicyFactory(IAppStateManager appStateManager)
	{
		m_appStateManager = appStateManager;
	}

	public IVisibilityPolicy createPolicy(IVisibleComponent component)
	{
		return new ToolMenuPolicy(m_appStateManager, component);
	}

}
