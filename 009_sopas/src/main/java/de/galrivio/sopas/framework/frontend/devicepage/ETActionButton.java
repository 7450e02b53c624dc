/*
 * A button edit element that either runs a named action bean or calls a device method. initialize
 * first reads its arguments: the icon, the icon-only flag, the fixed size, and either an action
 * name or a method name, which gets a prefix if one is given. It then builds an inner status
 * provider, chooses the action and chains the action's arguments. Finally it creates the button
 * and applies the first enabled and visible state. The status provider listens to the enable and
 * visibility conditions and works out the button state from them and from the method's user level.
 * Clicks go to this element, which passes them on to the chosen action.
 */
package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.device.integration.internal.action.actionhost.ParsedActionContainer;
import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IConditionListener;
import de.galrivio.sopas.framework.common.IDeviceMethod;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IStatusProvider;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.actions.CallDeviceMethodAction;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.utils.Assert;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;

public class ETActionButton extends ETEditElement implements
    ActionListener
{
	/** The Logger*/
	private static final Logger LOG = Logger.getLogger(ETActionButton.class.getName());

	/**
	 * Status provider that keeps the button's enabled and visible state in line with two optional
	 * device conditions and with the current user's right to call the method.
	 */
	private class ActionButtonStatusProvider implements IConditionListener, IStatusProvider{

		private ICondition m_enableCondition;
		private final IDeviceObject m_device;
		private final String m_methodName;
		private final UserLevel m_userLevel;
		private ICondition m_visibleCondition;

		/**
		 * With a method name, the method's user level is captured once; an unknown method throws
		 * IllegalArgumentException. A null name leaves m_userLevel null, which means no user-level
		 * limit. Conditions are looked up on the outer element's device, and initialize passes
		 * that same device as the device argument.
		 */
		public ActionButtonStatusProvider(String enableCondiName,
				String visibleCondiName, IDeviceObject device, String methodName) {
			m_device = device;
			m_methodName = methodName;
			if(methodName != null){
				IDeviceMethod method = m_device.getMethod(methodName);
				if(method == null)
					throw new IllegalArgumentException("The method "+methodName+" could not be found.");
				m_userLevel = method.getUserLevel();
			}else{
				m_userLevel = null;
			}

			// A null or empty name means no condition. A named one must exist, or
			// IllegalArgumentException is thrown. It is then subscribed so that its changes reach
			// conditionChanged.
			if(enableCondiName != null && !enableCondiName.equals("")){
				m_enableCondition = ETActionButton.this.device.getCondition(enableCondiName);
				if (m_enableCondition == null)
					throw new IllegalArgumentException("Unknown condition "+enableCondiName);
				m_enableCondition.addConditionListener(this);
			}
			if(visibleCondiName != null && !visibleCondiName.equals("")){
				m_visibleCondition = ETActionButton.this.device.getCondition(visibleCondiName);
				if (m_visibleCondition == null)
					throw new IllegalArgumentException("Unknown condition "+visibleCondiName);

				m_visibleCondition.addConditionListener(this);
			}
		}

		/**
		 * Allowed when the authenticator's current user level includes the method's level; with no
		 * method, the call is always allowed.
		 */
		private boolean isMethodCallAllowed(){
			if(m_userLevel != null){
				UserLevel currentUserLevel = m_device.getAuthenticator().getCurrentUserLevel();
				boolean callAllowed = currentUserLevel.includes(m_userLevel);
				LOG.log(Level.FINE, "Methodcall to '" + m_methodName + "' allowed: " + callAllowed);
				return callAllowed;
			}
			return true;
		}

		/**
		 * The enabled state is the user-level check ANDed with the enable condition; visibility is
		 * the visible condition, or true if there is none. For example, if the call is allowed but
		 * the enable condition is false, both the button and this element are disabled. Must not
		 * be called before initialize has created actionButton.
		 */
		@Override
		public void update() {
			JButton button = actionButton;

      boolean enabled = isMethodCallAllowed();
			if(m_enableCondition != null && button != null){
				enabled &= m_enableCondition.getState();
			}
			button.setEnabled(enabled);
			ETActionButton.this.setEnabled(enabled);

			boolean visible = true;

			if(m_visibleCondition != null){
				visible &= m_visibleCondition.getState();
      }
      
      button.setVisible(visible);
    }

		@Override
		public void conditionChanged(String conditionNameArg, boolean newState) {
			// Reacts only to changes of its own enable or visible condition, matched by name, and
			// ignores all other conditions.
			if(	(m_enableCondition != null && conditionNameArg.equals(m_enableCondition.getName())) ||
					(m_visibleCondition != null && conditionNameArg.equals(m_visibleCondition.getName())))
				update();
		}

		/**
		 * Unsubscribes from both conditions, so that condition changes no longer call update on
		 * this element.
		 */
		@Override
		public void terminate() {
			if(m_enableCondition != null)
				m_enableCondition.removeConditionListener(this);
			if(m_visibleCondition != null)
				m_visibleCondition.removeConditionListener(this);
		}

	}

	/**
	 * The button takes one grid column and one grid row.
	 */
	private static final Dimension GRID_SIZE = new Dimension(1, 1);

	/** The directive for the method to call */
	public static final String KEY_METHOD = "Method_DeviceMethod";

	/** The directive for the action to start */
	public static final String KEY_ACTION = "KEY_ACTION";

	/** The directive for the icon of the button */
	public static final String KEY_ICON = "KEY_ICON";

	/** The directive if the button shows only an icon */
	public static final String KEY_ICON_ONLY = "KEY_ICON_ONLY";

	/** The directive for the button width */
	public static final String KEY_BUTTON_WIDTH = "KEY_BUTTON_WIDTH";

	/** The directive for the button height */
	public static final String KEY_BUTTON_HEIGHT = "KEY_BUTTON_HEIGHT";

	/** The button  */
	protected JButton actionButton;

	/** The button icon */
	protected Icon buttonIcon;

	/** Show icon only */
	protected boolean m_bIconOnly;

	/** The button width */
	protected int m_iButtonWidth;

	/** The button height */
	protected int m_iButtonHeight;

	/** The device method to call */
	protected String methodName;
	/**
	 * Name of the action bean, looked up through FrontendResources; when it is set, KEY_METHOD is
	 * not read at all.
	 */
	private String m_actionName;

	protected NamedValues allArguments;

	/** The name of the condition that controls whether the button is enabled */
	protected String condiNameButtonEnable;

	/** The action to perform when the action button is pressed */
	protected IToolAction theAction;

	protected void saveValue()
	{
	}

	protected void updateValue(Object newValue)
	{
	}

	public Dimension getGridSize()
	{
		return GRID_SIZE;
	}

	/**
	 * Sets the button state directly; the next status provider update replaces it with the state
	 * computed from conditions and user level.
	 */
	protected void enableEditElement(boolean state)
	{
		this.actionButton.setEnabled(state);
	}

	/**
	 * External listeners are ignored; clicks only reach theAction through actionPerformed.
	 */
	public void addActionListener(ActionListener actionListener)
	{
	}

	public String getXML()
	{
		return "";
	}

	public void focusGained(FocusEvent e)
	{
	}

	public void focusLost(FocusEvent e)
	{
	}

	/**
	 * The arguments are read before the superclass initializes. The inherited enableCondiName and
	 * conditionName fields are passed as the enable and visibility condition names. The button
	 * itself is only created further down.
	 */
	public void initialize()
	{
		extractValuesFromArguments();
		super.initialize();

		statusProvider = new ActionButtonStatusProvider(enableCondiName,
				conditionName, device, methodName);

		// The action gets its own argument set, which always carries the device under KEY_DEVICE.
		INamedValues actionArgs = new NamedValues();
		actionArgs.setValue("KEY_DEVICE", device);

    if (m_actionName != null)
    {
      // An action name is resolved to a bean. A ParsedActionContainer is only logged, which leaves
      // theAction unset for the assertion below. Any other bean is cast to IToolAction, and that
      // cast throws if the bean does not implement it.
      Object bean = FrontendResources.getBean (device, m_actionName);
      if (bean instanceof ParsedActionContainer)
      {
        LOG.log (Level.SEVERE, "Sorry, the ETActionButton doesn't support DAActions.");
      }
      else
      {
        theAction =  (IToolAction)bean;
      }
		}
		else
		{
			// Without an action name, the button calls the device method, whose possibly prefixed
			// name is passed under KEY_DEVICEMETHOD.
			theAction = new CallDeviceMethodAction();
			actionArgs.setValue("KEY_DEVICEMETHOD", methodName);
		}

		Assert.evalAssertion(theAction != null, "Could not find action "
				+ m_actionName);

		// The action's own arguments become the parent of the new set, and the new set then
		// replaces them on the action.
		actionArgs.setParent(theAction.getArguments());
		theAction.setArguments(actionArgs);

		// A null label is turned into an empty one, so the text constructors below always get a
		// string.
		if (label == null)
			label = "";

		// With an icon and the icon-only flag set, the button shows just the icon; with an icon
		// and no flag, it shows label and icon; without an icon, it shows the label only.
		if (buttonIcon != null)
		{
			if (m_bIconOnly)
			{
				actionButton = new JButton(buttonIcon);
			}
			else
			{
				actionButton = new JButton(label, buttonIcon);
			}
		}
		else
		{
			actionButton = new JButton(label);
		}

		// The preferred size is only set when both values are positive; 0, as set when either
		// argument is missing, keeps the default size.
		if (m_iButtonWidth > 0 && m_iButtonHeight > 0)
		{
			actionButton.setPreferredSize(new Dimension(m_iButtonWidth,
					m_iButtonHeight));
		}

		actionButton.setToolTipText(toolTip);
		// This element is the listener, and actionPerformed passes each click on to theAction.
		actionButton.addActionListener(this);

		add(actionButton);

		// Applies the first enabled and visible state now that actionButton exists.
		statusProvider.update();
	}

	public void extractValuesFromArguments()
	{
		super.extractValuesFromArguments();

		// The icon, width and height are read as strings.
		String iconName = (String) arguments.getValue(KEY_ICON);
		String iconOnly = null;

		String buttonWidth = (String) arguments.getValue(KEY_BUTTON_WIDTH);

		String buttonHeight = (String) arguments.getValue(KEY_BUTTON_HEIGHT);

		if (iconName != null)
		{
			// The icon-only flag is read only when an icon is given. Boolean.parseBoolean is true
			// only for "true" in any letter case, and null gives false.
			buttonIcon = FrontendResources.getIcon(device, iconName);

			iconOnly = (String) arguments.getValue(KEY_ICON_ONLY);
			m_bIconOnly = Boolean.parseBoolean(iconOnly);
		}
		else
		{
			m_bIconOnly = false;
		}

		// Both sizes must be present; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		if (buttonWidth != null && buttonHeight != null)
		{
			m_iButtonWidth = Integer.parseInt(buttonWidth);
			m_iButtonHeight = Integer.parseInt(buttonHeight);
		}
		else
		{
			m_iButtonWidth = 0;
			m_iButtonHeight = 0;
		}

		// When KEY_ACTION is set, methodName is not assigned here.
		m_actionName = (String) arguments.getValue(KEY_ACTION);

		if (m_actionName == null)
		{
			methodName = (String) arguments.getValue(KEY_METHOD);
			String prefix = (String) arguments.getValue("Prefix");
			if (prefix != null)
			{
				// The method name is qualified with the prefix and a dot, for example prefix
				// "Scan" and method "Start" give "Scan.Start".
				methodName = prefix + '.' + methodName;
			}
		}
	}

	public void terminate()
	{
		super.terminate();
	}

	/**
	 * Every click is passed on to the action chosen in initialize.
	 */
	public void actionPerformed(ActionEvent e)
	{
		theAction.actionPerformed(e);
	}
}
