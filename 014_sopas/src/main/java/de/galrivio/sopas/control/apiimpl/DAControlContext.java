package de.galrivio.sopas.control.apiimpl;

import de.galrivio.sopas.control.api.DAControlPolicy;
import de.galrivio.sopas.control.api.DAControlStateListener;
import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.control.api.icc.IDAMessageCenter;
import de.galrivio.sopas.device.api.IDAVariable;

import java.util.Collection;

/**
 * Base implementation for a control context.
 * @see IDAControlContext
 */
public abstract class DAControlContext
	implements IDAControlContext
{
	/**
	 * Holds a support object for control state listeners.
	 */
	private final ControlStateListenerSupport m_controlStateListenerSupport =
		new ControlStateListenerSupport();
		
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.IDAControlContext#createDefaultControlPolicy(java.util.Collection)
	 */
	@Override
	public DAControlPolicy createDefaultControlPolicy(
		final Collection<IDAVariable> relatedVariables )
	{
		// Each call returns a new policy. It reacts to nothing until it is initialized with a
		// context.
		return new DADefaultControlPolicy( relatedVariables );
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.IDAControlContext#getMessageCenter()
	 */
	@Override
	public IDAMessageCenter getMessageCenter()
	{
		// This is the same singleton that action contexts return, so channels obtained through
		// either are shared.
		return DAInfoBusCenter.getInstance();
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.IDAControlContext#addControlStateListener(de.galrivio.sopas.control.api.DAControlStateListener)
	 */
	@Override
	public void addControlStateListener(
		final DAControlStateListener controlStateListener )
	{
		// Each context owns its own support object, so listeners are never shared between
		// contexts.
		m_controlStateListenerSupport.addListener( controlStateListener );
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.IDAControlContext#removeControlStateListener(de.galrivio.sopas.control.api.DAControlStateListener)
	 */
	@Override
	public void removeControlStateListener(
		final DAControlStateListener controlStateListener )
	{
		m_controlStateListenerSupport.removeListener( controlStateListener );
	}
	
	/**
	 * Informs the registered control state listeners that the control has
	 * been hidden.
	 */
	public void controlHidden()
	{
		// Listeners run on the calling thread. Their exceptions are logged by the support object
		// and never reach the caller.
		m_controlStateListenerSupport.controlHidden();
	}
	
	/**
	 * Informs the registered control state listeners that the control has
	 * been shown.
	 */
	public void controlShown()
	{
		// Listeners run on the calling thread. Their exceptions are logged by the support object
		// and never reach the caller.
		m_controlStateListenerSupport.controlShown();
	}
	
}
