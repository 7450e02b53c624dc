/*
 * Reduces the states of a container's direct children that implement IControlStateProvider to one
 * aggregate state and republishes it as a ControlState property change on behalf of a sender
 * component. initialize registers the existing children and listens for added and removed ones.
 * Each child's state change, show or hide, and each child addition or removal, triggers a full
 * recompute that picks the most severe state among visible providers. setControlState notifies the
 * sender's listeners only when the aggregate actually changes. Call the constructor, then
 * initialize, then terminate to detach all listeners.
 */
package de.galrivio.sopas.framework.frontend.devicepage.controlstate;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class manages the ControlState property of an observed container.
 */
public final class ControlStateManager
{
	static final Logger LOG = Logger.getLogger(ControlStateManager.class.getName());

	/* observers */
	private final ContainerObserver m_containerObserver = new ContainerObserver();
	/**
	 * One shared observer instance per kind is added to every provider, so unregisterComponent can
	 * remove exactly the instance that registerComponent added.
	 */
	private final ControlStateObserver m_controlStateobserver = new ControlStateObserver();
	private final ComponentObserver m_componentObserver = new ComponentObserver();

	/**
	 * Being copy-on-write, the iterator in updateControlState walks a snapshot, so a registration
	 * or unregistration during a recompute does not throw ConcurrentModificationException.
	 */
	private final List<Component> m_controlStateProviders = new CopyOnWriteArrayList<Component>();

	/**
	 * Component used as source of the ControlState property change events; its listeners are notified.
	 */
	private final Component m_propertyChangeSender;

	/**
	 * Null before initialize and after terminate.
	 */
	private Container m_observedContainer;

	/**
	 * Starts at STATUS_NORMAL, so initialize fires no event when every visible child is normal.
	 */
	private ControlState m_controlState = ControlState.STATUS_NORMAL;

	private static int ms_instanceCounter = 0;
	/**
	 * Numbers instances from 1 in creation order; the number only appears in the log id.
	 */
	private final int m_instanceNumber = ++ms_instanceCounter;

	final String m_id;

	/**
	 * Constructor takes the component whose property change listeners will receive the events.
	 * 
	 * @param propertyChangeSender Property change sender, must implement IControlStateProvider.
	 */
	public ControlStateManager(Component propertyChangeSender)
	{
		// The id is built before the type check, so a null sender fails here with
		// NullPointerException instead of the IllegalArgumentException below.
		m_id = new StringBuilder("[CSM_").append(m_instanceNumber).append(": ").append(propertyChangeSender.getClass().getSimpleName()) //$NON-NLS-1$ //$NON-NLS-2$
		.append("]").toString(); //$NON-NLS-1$
		LOG.log(Level.INFO, new StringBuilder("<create> ").append(m_id).toString()); //$NON-NLS-1$
		if (!(propertyChangeSender instanceof IControlStateProvider)) throw new IllegalArgumentException("client must implement IControlStateProvider"); //$NON-NLS-1$
		m_propertyChangeSender = propertyChangeSender;
	}

	/**
	 * Observes controls as long as they implement IControlStateProvider.
	 * 
	 * @param observedContainer Container to be observed.
	 */
	public void initialize(Container observedContainer)
	{
		LOG.log(Level.INFO, new StringBuilder("<initialize> ").append(m_id).toString()); //$NON-NLS-1$
		m_observedContainer = observedContainer;
		// observedContainer must not be null. Only direct children are examined; nested containers
		// are not searched.
		m_observedContainer.addContainerListener(m_containerObserver);
		// The aggregate state is recomputed once all existing children are registered.
		for (int i = 0; i < m_observedContainer.getComponentCount(); i++)
		{
			registerComponent(m_observedContainer.getComponent(i));
		}
		updateControlState(null);
	}

	/**
	 * Removes all listeners.
	 */
	public void terminate()
	{
		LOG.log(Level.INFO, new StringBuilder("<terminate> ").append(m_id).toString()); //$NON-NLS-1$
		// The null check lets terminate run before initialize, or a second time, without error.
		if (m_observedContainer != null)
		{
			m_observedContainer.removeContainerListener(m_containerObserver);
			m_observedContainer = null;
		}
		// Iterates over an array copy because unregisterComponent removes each element from the
		// list during the loop.
		Component[] l_controlStateProviders = m_controlStateProviders.toArray(new Component[0]);
		for (int i = 0; i < l_controlStateProviders.length; i++)
		{
			unregisterComponent(l_controlStateProviders[i]);
		}
		m_controlStateProviders.clear();
	}

	void registerComponent(Component c)
	{
		if (c instanceof IControlStateProvider)
		{
			LOG.log(Level.INFO, new StringBuilder(m_id).append(": registering ").append(c.getClass().getSimpleName()).toString()); //$NON-NLS-1$
			c.addPropertyChangeListener(IControlStateProvider.CONTROL_STATE_PROPERTY, m_controlStateobserver);
			c.addComponentListener(m_componentObserver);
			m_controlStateProviders.add(c);
		}
	}

	void unregisterComponent(Component c)
	{
		if (c instanceof IControlStateProvider)
		{
			LOG.log(Level.INFO, new StringBuilder(m_id).append(": unregistering ").append(c.getClass().getSimpleName()).toString()); //$NON-NLS-1$
			c.removePropertyChangeListener(IControlStateProvider.CONTROL_STATE_PROPERTY, m_controlStateobserver);
			c.removeComponentListener(m_componentObserver);
			m_controlStateProviders.remove(c);
		}
	}

	protected void updateControlState(IControlStateProvider controlState)
	{
		LOG.log(Level.INFO, new StringBuilder(m_id).append(": updateControlState").toString()); //$NON-NLS-1$
		// Starts from the least severe state; a visible provider with a higher number replaces it.
		// Example: a visible OutOfSync child and a hidden ViolatedCondition child give OutOfSync.
		ControlState l_result = ControlState.STATUS_NORMAL;
		Iterator<Component> i = m_controlStateProviders.iterator();
		while (i.hasNext())
		{
			// The cast holds because registerComponent only adds IControlStateProvider instances.
			IControlStateProvider l_csp = (IControlStateProvider) i.next();
			ControlState l_cs = l_csp.getControlState();
			boolean l_isVisible = true;
			if (l_csp instanceof Component)
			{
				l_isVisible = ((Component) l_csp).isVisible();
			}
			// compareTo > 0 means l_cs has a higher number than l_result. Because of the
			// short-circuit, a hidden provider's state is never compared, so even a null state
			// from a hidden provider is skipped.
			if (l_isVisible && (l_result.compareTo(l_cs) > 0))
			{
				l_result = l_cs;
			}
		}
		setControlState(l_result);
	}

	public ControlState getControlState()
	{
		return m_controlState;
	}

	public void setControlState(ControlState controlState)
	{
		// Equality is by number, so setting the current state again sends no event.
		if (!m_controlState.equals(controlState))
		{
			ControlState l_oldState = m_controlState;
			m_controlState = controlState;
			LOG.log(Level.INFO, new StringBuilder(m_id).append(": controlState -> ").append(m_controlState).toString()); //$NON-NLS-1$
			PropertyChangeEvent l_event = new PropertyChangeEvent(m_propertyChangeSender, IControlStateProvider.CONTROL_STATE_PROPERTY, l_oldState,
			        m_controlState);
			// Only listeners registered on the sender for the ControlState property name are
			// called, each synchronously and in array order; listeners added without a property
			// name do not receive this event.
			PropertyChangeListener[] l_listeners = m_propertyChangeSender.getPropertyChangeListeners(IControlStateProvider.CONTROL_STATE_PROPERTY);
			for (int i = 0; i < l_listeners.length; i++)
			{
				l_listeners[i].propertyChange(l_event);
			}
		}
	}

	class ContainerObserver implements ContainerListener
	{
		@Override
		public void componentAdded(ContainerEvent e)
		{
			// Non-provider children are ignored by registerComponent, but the aggregate is still
			// recomputed.
			registerComponent(e.getChild());
			updateControlState(null);
		}

		@Override
		public void componentRemoved(ContainerEvent e)
		{
			unregisterComponent(e.getChild());
			updateControlState(null);
		}
	}

	class ControlStateObserver implements PropertyChangeListener
	{

		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			// The name check repeats the filter used at registration; null events are dropped.
			if ((evt != null) && IControlStateProvider.CONTROL_STATE_PROPERTY.equals(evt.getPropertyName()))
			{
				updateControlState((IControlStateProvider) evt.getSource());
			}
		}

	}

	class ComponentObserver extends ComponentAdapter
	{
		@Override
		public void componentHidden(ComponentEvent e)
		{
			Component l_component = e.getComponent();
			// Hiding or showing a provider changes whether updateControlState counts it, so the
			// aggregate is recomputed.
			if (l_component instanceof IControlStateProvider)
			{
				LOG.log(Level.INFO, new StringBuilder(m_id).append(": comonent hidden: ").append(l_component.getClass().getSimpleName()).toString()); //$NON-NLS-1$
				updateControlState((IControlStateProvider) l_component);
			}
		}

		@Override
		public void componentShown(ComponentEvent e)
		{
			Component l_component = e.getComponent();
			if (l_component instanceof IControlStateProvider)
			{
				LOG.log(Level.INFO, new StringBuilder(m_id).append(": comonent shown: ").append(l_component.getClass().getSimpleName()).toString()); //$NON-NLS-1$
				updateControlState((IControlStateProvider) l_component);
			}
		}
	}
}
