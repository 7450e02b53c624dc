package de.galrivio.sopas.framework.frontend.groupfoldingbar;

import de.galrivio.sopas.control.api.DAToolException;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.controlcontainer.ControlContainer;
import de.galrivio.sopas.framework.frontend.controlcontainer.groupinfo.IGroupInfoComponentFactory;
import de.galrivio.sopas.framework.frontend.groupfoldingbar.groupinfo.DefaultGroupInfoComponentFactory;
import de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.GroupFoldingBarInfo;
import de.galrivio.sopas.gfb.GroupFoldingBarController;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * An instance of <code>ETGroupFoldingBar</code> represents a <code>GroupFoldingBar</code>. It contains
 * all functions needed by the ET to control and initialize the <code>GroupFoldingBarController</code>. 
 */
public class ETGroupFoldingBar
{
	private static final Logger LOG = Logger.getLogger( ETGroupFoldingBar.class.getName() );

	private final GroupFoldingBarController m_controller; 
	private final ETGroupFoldingBarModel m_model; 
	private final IDeviceObject m_device; 
	private final String m_name;
	private boolean m_initialized = false;
	
	/**
	 * Creates a new instance of <code>ETGroupFoldingBar</code>. If this instance should be used you 
	 * must call initialize after this creation.
	 * 
	 * @param info     - This parameter represents the GroupFoldingBarInfo read from memory. 
	 * @param device   - The device of the GroupFoldingBar.
	 */
	public ETGroupFoldingBar( GroupFoldingBarInfo info, IDeviceObject device )
	{
		m_device = device;
		m_name = info.getName();
		m_model = new ETGroupFoldingBarModel( info );
		// The controller is built on the model here but only registered as its listener in
		// initialize. Model changes before that point do not reach it.
		m_controller = new GroupFoldingBarController( m_model );
		
		if( LOG.isLoggable( Level.FINEST ) )
		{
			String[] l_data = { info.getName(), device.getIdent().getName() };
			LOG.log( Level.FINEST, "Create instance of GFB {0} for device {1}.", l_data );
		}
	}
	
	/**
	 * Initialize the instance than it is ready to use.
	 */
	public void initialize()
	{
		initialize( new DefaultGroupInfoComponentFactory() );
	}
	
	/**
	 * Initialize the instance than it is ready to use.
	 */
	private void initialize( IGroupInfoComponentFactory groupInfoComponentFactory )
	{
		LOG.log( Level.FINE, "Start initialization of GFB {0}.", m_name );
		
		// The controller is registered before the model initializes, so it receives the
		// model-changed event fired at the end of model initialization.
		m_model.addGfbModelListener( m_controller );
		// The controller's component serves as the parent container for the group contexts and for
		// the model's error dialogs.
		m_model.initialize( getComponent(), m_device, groupInfoComponentFactory );
		// Set once model initialization returns. Groups that failed are reported and terminated
		// inside the model, so the bar still counts as initialized.
		m_initialized = true;
	}
	
	/**
	 * Terminate the instance.
	 */
	public void terminate()
	{
		// Cleared first, so isInitialized already reports false during teardown.
		m_initialized = false;

		// The controller is detached before the groups terminate, so model changes during teardown
		// are not forwarded to it.
		m_model.removeGfbModelListener( m_controller );
		m_model.terminate();
		LOG.log( Level.FINE, "Finished termination of GFB {0}.", m_name );
	}

	/**
	 * Returns info if this instance is already initialized.
	 * @return - true - if instance is initialized.
	 */
	public boolean isInitialized()
	{
		return m_initialized;
	}
	
	public JComponent getComponent()
	{
		return m_controller.getGroupFoldingBarComponent();
	}
	
	/**
	 * Collapse a group of this groupFoldingBar.
	 * @param name - the name of the group;
	 * @throws DAToolException - if the group cannot be collapsed, e.g. the name is unknown;
	 */
	public void collapseGroup( String name ) throws DAToolException
	{
		LOG.log( Level.FINEST, "Collapse group {0} called from API.", name );
		try
		{
			// The controller reports an unknown group name as IllegalArgumentException. It is
			// rethrown as the checked DAToolException used by this API.
			m_controller.collapseGroup( name );
		}
		catch( IllegalArgumentException ex )
		{
			throw new DAToolException( ex );
		}
	}
	
	/**
	 * Expand a group of this groupFoldingBar.
	 * @param name - the name of the group;
	 * @throws DAToolException - if the group cannot be expanded, e.g. the name is unknown;
	 */
	public void expandGroup( String name ) throws DAToolException
	{
		LOG.log( Level.FINEST, "Expand group {0} called from API.", name );
		try
		{
			m_controller.expandGroup( name );
		}
		catch( IllegalArgumentException ex )
		{
			throw new DAToolException( ex );
		}
	}
	
	/**
	 * This method returns the value of the name attribute of this GroupFoldingBar.
	 * @return name of the GroupFoldingBar.
	 */
	public String getName()
	{
		return m_name;
	}
	
	public ControlContainer[] getVisibleControlContainers()
	{
		return m_model.getVisibleControlContainers();
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder( "GroupFoldingBar: Name=" )
				.append( getName() ).toString();
	}
}
