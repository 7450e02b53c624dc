package de.galrivio.sopas.control.apiimpl;

import de.galrivio.sopas.control.api.DAControlPolicy;
import de.galrivio.sopas.control.api.IDAControlConfiguration;
import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.device.api.DAConditionListener;
import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAVariable;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class implements the default control policy  which is needed
 * by a control to become ready for use.
 */
final class DADefaultControlPolicy
	extends DAControlPolicy
{

	/**
	 * Holds the related variables.
	 */
	private final Collection<IDAVariable> m_relatedVariables;
	/**
	 * Holds a listener which listens to the related variables.
	 */
	private final VariableListener m_variableListener;
	
	/**
	 * Holds the device which is responsible for all related variables.
	 */
	private IDADevice m_device;
	/**
	 * Holds the condition for the enabled state.
	 */
	private IDACondition m_enabledCondition;
	/**
	 * Holds the condition for the visible state.
	 */
	private IDACondition m_visibilityCondition;
	/**
	 * Holds a listener for enabled conditions.
	 */
	private EnabledConditionListener m_enabledConditionListener;
	/**
	 * Holds a listener for visibility conditions.
	 */
	private VisibilityConditionListener m_visibilityConditionListener;
	/**
	 * Holds a listener for the device.
	 */
	private DeviceListener m_deviceListener;
	/**
	 * Holds the configuration which is related to this context.
	 */
	private IDAControlConfiguration m_configuration;
	
	/**
	 * Holds a flag which indicates whether this policy has been initialized.
	 */
	private volatile boolean m_initialized;
	
	/**
	 * Constructor which specifies the related variables.
	 * @param relatedVariables The related variables.
	 */
	public DADefaultControlPolicy( final Collection<IDAVariable> relatedVariables )
	{
		super();

		m_initialized = false;
		
		m_relatedVariables = relatedVariables;
		// The listeners are created once, so terminate removes the same instances that initialize
		// added.
		m_variableListener = new VariableListener();
		m_deviceListener = new DeviceListener();
		m_visibilityConditionListener = new VisibilityConditionListener();
		m_enabledConditionListener = new EnabledConditionListener();
		
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.DAControlPolicy#initialize(de.galrivio.sopas.control.api.IDAControlContext)
	 */
	@Override
	public void initialize( final IDAControlContext context )
	{
		// This is called first because the following lines read the context through getContext().
		super.initialize( context );

		m_device = getContext().getDevice();
		// m_device must be non-null. evaluateSynchron and evaluateVisible dereference it without a
		// check.
		m_device.addDeviceListener( m_deviceListener );
		
		// evaluateVisible dereferences m_configuration without a check.
		m_configuration = getContext().getConfiguration();
		
		m_enabledCondition = m_configuration.getEnabledCondition();
		// Both conditions are optional. A null condition places no restriction on its state.
		if( m_enabledCondition != null )
		{
			m_enabledCondition.addConditionListener(
				m_enabledConditionListener );
		}
		
		m_visibilityCondition = m_configuration.getVisibilityCondition();
		if( m_visibilityCondition != null )
		{
			m_visibilityCondition.addConditionListener(
				m_visibilityConditionListener );
		}
		
		for( IDAVariable l_variable : m_relatedVariables )
		{
			l_variable.addVariableListener( m_variableListener );
		}
		
		// This is set last, so callbacks that arrive while listeners are being registered return
		// early until every field is assigned.
		m_initialized = true;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.DAControlPolicy#terminate()
	 */
	@Override
	public void terminate()
	{
		// This is cleared first, so callbacks that arrive during deregistration return early
		// instead of reading fields that are being set to null.
		m_initialized = false;
		
		for( IDAVariable l_variable : m_relatedVariables )
		{
			l_variable.removeVariableListener( m_variableListener );
		}

		if( m_visibilityCondition != null )
		{
			m_visibilityCondition.removeConditionListener(
				m_visibilityConditionListener );
			m_visibilityCondition = null;
		}

		if( m_enabledCondition != null )
		{
			m_enabledCondition.removeConditionListener(
				m_enabledConditionListener );
			m_enabledCondition = null;
		}
		
		// m_device is still null if initialize never ran.
		if( m_device != null )
		{
			m_device.removeDeviceListener( m_deviceListener );

			m_device = null;
		}

		// The superclass is terminated last, the reverse of initialize.
		super.terminate();
	}
	
	/**
	 * This class listens to changes on the related variables.
	 */
	private final class VariableListener
		extends DAVariableListener
	{
		/* (non-Javadoc)
		 * @see de.galrivio.sopas.device.api.DAVariableListener#synchronChanged(de.galrivio.sopas.device.api.IDAVariable, boolean)
		 */
		@Override
		public void synchronChanged( final IDAVariable source, final boolean isSynchron )
		{
			evaluateSynchron();
		}
		/* (non-Javadoc)
		 * @see de.galrivio.sopas.device.api.DAVariableListener#consistentChanged(de.galrivio.sopas.device.api.IDAVariable, boolean)
		 */
		@Override
		public void consistentChanged( final IDAVariable source, final boolean isConsistent )
		{
			evaluateConsistent();
		}
		/* (non-Javadoc)
		 * @see de.galrivio.sopas.device.api.DAVariableListener#writableChanged(de.galrivio.sopas.device.api.IDAVariable, boolean)
		 */
		public void writableChanged( final IDAVariable source, final boolean isWritable )
		{
			// Writability of any related variable feeds the enabled state.
			evaluateEnabled();
		}
	}
	
	/**
	 * This class listens to changes on the related device.
	 */
	private final class DeviceListener
		extends DADeviceListener
	{
		/* (non-Javadoc)
		 * @see de.galrivio.sopas.device.api.DADeviceListener#userLevelChanged(de.galrivio.sopas.device.api.IDADevice, de.galrivio.sopas.device.api.DAUserLevel)
		 */
		public void userLevelChanged( final IDADevice source, final DAUserLevel userLevel )
		{
			evaluateVisible();
		}
		/* (non-Javadoc)
		 * @see de.galrivio.sopas.device.api.DADeviceListener#onlineChanged(de.galrivio.sopas.device.api.IDADevice, boolean)
		 */
		public void onlineChanged( final IDADevice source, final boolean isOnline )
		{
			// Going offline forces the synchron state to true. See evaluateSynchron.
			evaluateSynchron();
		}
	}
	
	/**
	 * This class listens to changes of the visibility condition of the
	 * active control.
	 */
	private final class VisibilityConditionListener
		extends DAConditionListener
	{
		/* (non-Javadoc)
		 * @see de.galrivio.sopas.device.api.DAConditionListener#availableChanged(de.galrivio.sopas.device.api.IDACidItem, boolean)
		 */
		public void availableChanged( final IDACidItem source, final boolean isAvailable )
		{
			evaluateVisible();
		}
		/* (non-Javadoc)
		 * @see de.galrivio.sopas.device.api.DAConditionListener#stateChanged(de.galrivio.sopas.device.api.IDACondition, boolean)
		 */
		public void stateChanged( final IDACondition source, final boolean state )
		{
			evaluateVisible();
		}
	}

	/**
	 * This class listens to changes of the enabled condition of the
	 * active control.
	 */
	private final class EnabledConditionListener
		extends DAConditionListener
	{
		/* (non-Javadoc)
		 * @see de.galrivio.sopas.device.api.DAConditionListener#availableChanged(de.galrivio.sopas.device.api.IDACidItem, boolean)
		 */
		public void availableChanged( final IDACidItem source, final boolean isAvailable )
		{
			evaluateEnabled();
		}
		/* (non-Javadoc)
		 * @see de.galrivio.sopas.device.api.DAConditionListener#stateChanged(de.galrivio.sopas.device.api.IDACondition, boolean)
		 */
		public void stateChanged( final IDACondition source, final boolean state )
		{
			evaluateEnabled();
		}
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.DAControlPolicy#fireStates()
	 */
	@Override
	public void fireStates()
	{
		// All four states are recomputed regardless of any event. Nothing is fired before
		// initialize or after terminate.
		evaluateConsistent();
		evaluateSynchron();
		evaluateVisible();
		evaluateEnabled();
	}
	
	/**
	 * Determines whether all contained variables are consistent and fires the
	 * state at the related control context.
	 */
	private void evaluateConsistent()
	{
		// While not initialized, no state is fired at all, not even false.
		if( ! m_initialized ) return;
		
		for( IDAVariable l_variable : m_relatedVariables )
		{
			// A single inconsistent variable makes the result false. An empty collection yields
			// true.
			if( ! l_variable.isConsistent() )
			{
				fireConsistentChanged( false );
				return;
			}
		}
		fireConsistentChanged( true );
	}
	
	/**
	 * Determines whether the state of this control is in synch.
	 */
	private void evaluateSynchron()
	{
		if( ! m_initialized ) return;
		
		// An offline device always reports synchron true, whatever the variables say.
		if( m_device.isOnline() )
		{
			IDAVariable l_variable;
			for( Iterator<IDAVariable> it = m_relatedVariables.iterator(); it.hasNext(); )
			{
				l_variable = it.next();
				if( ! l_variable.isSynchron() )
				{
					fireSynchronChanged( false );
					return;
				}
			}
			fireSynchronChanged( true );
		}
		else
		{
			fireSynchronChanged( true );
		}
	}
	
	/**
	 * Determines the current state of the visibility.
	 */
	private void evaluateVisible()
	{
		if( ! m_initialized ) return;
		
		if( m_visibilityCondition != null )
		{
			// A false visibility condition hides the control regardless of the user level.
			if( ! m_visibilityCondition.getState() )
			{
				fireVisibleChanged( false );
				return;
			}
		}
		
		// Must be non-null whenever a min or max user level is configured.
		final DAUserLevel l_userLevel = m_device.getUserLevel();
		
		final DAUserLevel l_minUserLevel = m_configuration.getMinUserLevel();
		final DAUserLevel l_maxUserLevel = m_configuration.getMaxUserLevel();
		
		// A null bound is open, and both bounds are inclusive. With min equal to max, only that
		// exact level is visible.
		boolean l_ulGeMinUserLevel =
			l_minUserLevel == null || l_userLevel.compareTo( l_minUserLevel ) >= 0;
		boolean l_ulLeMaxUserLevel =
			l_maxUserLevel == null || l_userLevel.compareTo( l_maxUserLevel ) <= 0;
		
		boolean l_visible = l_ulGeMinUserLevel && l_ulLeMaxUserLevel;
		
		fireVisibleChanged( l_visible );
	}
	
	/**
	 * Determines the current state of the enabled.
	 */
	private void evaluateEnabled()
	{
		if( ! m_initialized ) return;
		
		// A false enabled condition disables the control before writability is checked.
		if( m_enabledCondition != null )
		{
			boolean l_state = m_enabledCondition.getState();
			if( ! l_state )
			{
				fireEnabledChanged( l_state );
				return;
			}
		}
		
		// Every related variable must be writable. An empty collection yields enabled.
		for( IDAVariable l_variable : m_relatedVariables )
		{
			if( ! l_variable.isWritable() )
			{
				fireEnabledChanged( false );
				return;
			}
		}
		fireEnabledChanged( true );
	}

	
}
