package de.galrivio.sopas.framework.frontend.menu.popup;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.menu.ETPopupMenu;
import de.galrivio.sopas.framework.frontend.menu.IMenuInfo;
import de.galrivio.sopas.framework.frontend.menu.MenuBuilder;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.PopupMenuListener;

/**
 * Helper class for supporting context sensitive popup menus.
 * 
 *
 */
public class PopupMenuHelper
{
	private final JComponent m_component;

	private ETPopupMenu m_popupMenu;
	private PopupAdapter m_popupAdapter;
	private final List<JComponent> m_observedComponents = new ArrayList<JComponent>();

	/**
	 * Constructor.
	 */
	public PopupMenuHelper()
	{
		this(null);
	}

	/**
	 * Creates a new PopupMenuHelper.
	 * 
	 * @param component
	 *            the component to observe for popup menu events
	 */
	public PopupMenuHelper(JComponent component)
	{
		m_component = component;
	}

	/**
	 * Initializes the PopupMenuHelper.
	 * 
	 * @param context
	 *            the context to use
	 * @param toolMenuKey
	 *            the key of the tool menu to use
	 * @param deviceMenuKey
	 *            the key of the device menu to use
	 */
	public void initialize(InternalCommonContext context, String toolMenuKey, String deviceMenuKey)
	{
		initialize(context, toolMenuKey, deviceMenuKey, null);
	}

	/**
	 * Initializes the PopupMenuHelper.
	 * 
	 * @param context
	 *            the context to use
	 * @param toolMenuKey
	 *            the key of the tool menu to use
	 * @param deviceMenuKey
	 *            the key of the device menu to use
	 * @param popupContext
	 *            an optional object to be used as context by the popup menu
	 */
	public void initialize(InternalCommonContext context, String toolMenuKey, String deviceMenuKey, Object popupContext)
	{
		// At least one key is required; either one alone is enough.
		if ((toolMenuKey == null) && (deviceMenuKey == null))
		{
			throw new IllegalArgumentException("No MenuKey given");
		}

		if (toolMenuKey != null)
		{
			// Tool menus come from the tool resources, device menus from the device resources.
			IMenuInfo l_toolMenuInfo = context.getToolResources().getMenuInfo(toolMenuKey);
			if (l_toolMenuInfo != null)
			{
				m_popupMenu = MenuBuilder.buildETPopupMenu(l_toolMenuInfo);
				m_popupMenu.initialize(context, popupContext);
			}
		}
		if (deviceMenuKey != null)
		{
			IMenuInfo l_deviceMenuInfo = context.getResources().getMenuInfo(deviceMenuKey);
			if (l_deviceMenuInfo != null)
			{
				// When both menus exist, the device items are appended to the tool menu as
				// extended items; the device menu alone is used only if no tool menu was built.
				if (m_popupMenu != null)
				{
					// append to the tool menu
					JComponent[] l_extItems = MenuBuilder.buildMenuItems(l_deviceMenuInfo);
					// A null item array leaves the tool menu unchanged.
					if (l_extItems != null)
					{
						m_popupMenu.setExtendedItems(l_extItems);
					}
				}
				else
				{
					// exclusively take the device menu
					m_popupMenu = MenuBuilder.buildETPopupMenu(l_deviceMenuInfo);
					m_popupMenu.initialize(context, popupContext);
				}
			}
		}

		// If no menu info was found, no adapter is created and no component gets a mouse listener.
		if (m_popupMenu != null)
		{
			// create adapter
			m_popupAdapter = new MyPopupAdapter(m_popupMenu);

			if (m_component != null)
			{
				// register the adapter as mouse listener
				registerComponent(m_component);
			}
		}
	}

	/**
	 * Terminates the PopupMenuHelper.
	 */
	public void terminate()
	{
		if (m_popupAdapter != null)
		{
			Iterator<JComponent> i = m_observedComponents.iterator();
			while (i.hasNext())
			{
				JComponent l_component = i.next();
				l_component.removeMouseListener(m_popupAdapter);
			}
			m_popupAdapter = null;
		}

		if (m_popupMenu != null)
		{
			m_popupMenu.terminate();
			m_popupMenu.removeAll();
			m_popupMenu = null;
		}
	}

	/**
	 * Returns the observed component.
	 * 
	 * @return the observed component
	 */
	public JComponent getComponent()
	{
		return m_component;
	}

	/**
	 * Returns the context to be used by the popup for the given MouseEvent.
	 * 
	 * @param e
	 *            the mouse event triggering the popup
	 * @return the context to be used popup
	 */
	protected IContext getPopupContext(MouseEvent e)
	{
		// The helper's own component is the context for every registered component, not the event
		// source.
		if (m_component instanceof IContext)
		{
			return ((IContext) m_component);
		}
		return null;
	}

	/**
	 * Local extension of PopupAdapter for handling context necessities.
	 * 
	 *
	 */
	private class MyPopupAdapter extends PopupAdapter
	{
		public MyPopupAdapter(ETPopupMenu menu)
		{
			super(menu);
		}

		/**
		 * Delegates to the popup context of the helper.
		 * 
		 * @param e
		 *            the mouse event triggering the popup
		 * @return the context to be used by the popup
		 */
		@Override
		protected IContext getPopupContext(MouseEvent e)
		{
			// Makes popups from any registered component use the helper's context instead of the
			// clicked component.
			return PopupMenuHelper.this.getPopupContext(e);
		}
	}

	/**
	 * Adds the given component to the observed components.
	 * 
	 * @param component
	 *            the component to be observed
	 */
	public void registerComponent(JComponent component)
	{
		// Call this only after initialize; before it the adapter is null and the component is
		// recorded without a working listener.
		component.addMouseListener(m_popupAdapter);
		m_observedComponents.add(component);
	}

	/**
	 * Removes the given component from the observed components.
	 * 
	 * @param component
	 *            the component to be removed
	 */
	public void unregisterComponent(JComponent component)
	{
		// The listener is removed only from components that were registered here.
		if (m_observedComponents.remove(component))
		{
			component.removeMouseListener(m_popupAdapter);
		}
	}

	/**
	 * Foreward of the given popup menu listener to the popup menu.
	 * @param listener
	 *            the listener to be added
	 */
	public void addPopupMenuListener(PopupMenuListener listener)
	{
		// Calls before initialize, or when no menu was built, are ignored.
		if (m_popupMenu != null)
		{
			m_popupMenu.addPopupMenuListener(listener);
		}
	}

	/**
	 * Foreward of the given popup menu listener from the popup menu.
	 * @param listener
	 *            the listener to be removed
	 */
	public void removePopupMenuListener(PopupMenuListener listener)
	{
		if (m_popupMenu != null)
		{
			m_popupMenu.removePopupMenuListener(listener);
		}
	}

}
