package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.interfaces.IHelpProvider;
import de.galrivio.sopas.framework.frontend.layout.ILayout;
import de.galrivio.sopas.framework.frontend.layout.legacysimpleui.LegacySimpleLayout;
import de.galrivio.sopas.help.HelpException;
import de.galrivio.sopas.help.HelpSystem;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;

/**
 * Display help for the current device or application.
 * 
 */
public class DisplayHelpAction extends BasicAction 
{
	private static final Logger LOG = Logger.getLogger( DisplayHelpAction.class.getName() );


	/** Key for passing the help id. */
	public static final String KEY_HELP_ID = "KEY_HELP_ID";

	/** 
	 * Key for making HelpAction try to find help id by itself.
	 * If this is set to false and KEY_HELP_ID is set the passed in help id 
	 * is used, otherwise the help id is determined from focused view.
	 */
	public static final String KEY_FIND_HELP_ID = "KEY_FIND_HELP_ID";


	/**
	 * Determines the help id from the focused component and its parents.
	 * 
	 * @return the help id found, or null if there is none
	 */
	private String findHelpID()
	{
		// The focus owner may be null. The loop then runs once, matches nothing and returns null.
		Component l_component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// If the tab pane itself has focus, the search starts from the selected tab's content
		// instead of the tab strip.
		if( l_component instanceof JTabbedPane)
		{
			
			// Use the selected tab.
			l_component = ((JTabbedPane)l_component).getSelectedComponent();
		
			// The cast assumes the scroll pane's first child is its viewport. An empty viewport
			// leaves the scroll pane as the start.
			if( l_component instanceof JScrollPane )
			{
				// Use the view inside the scroll pane.
				JViewport p = (JViewport)((JScrollPane)l_component).getComponent(0);

				if( p.getComponentCount() > 0 )
					l_component = p.getComponent(0);
			}
		}
		
		do 
		{
			// Check the component helpID
			if(	l_component instanceof JComponent )
			{
				String l_helpID = (String) ((JComponent)l_component).getClientProperty( "HelpID" );

				// An empty client property counts as no id. The search goes on to the
				// IHelpProvider check and then to the parents.
				if( l_helpID != null && l_helpID.length() > 0 )
				{					
					LOG.log( Level.INFO, "Found ControlAPI HelpID {0} for {1}.", new Object[] { l_helpID, l_component.getClass().getName() } );
					
					// add page prefix 
					IDeviceObject l_device = AppContext.getBean( "ViewControllerHost", ViewControllerHost.class ).getViewController().getActiveDevice();

					return addHelpContextPrefix( l_device, l_helpID );
				}		
			}

			// Check the component helpID
			if(	l_component instanceof IHelpProvider )
			{
				String l_helpID = ((IHelpProvider)l_component).getCurrentHelpID();

				if( l_helpID != null && l_helpID.length() > 0 )
				{					
					LOG.log( Level.INFO, "Found HelpID {0} for {1}.", new Object[] { l_helpID, l_component.getClass().getName() } );
					return l_helpID;
				}		
			}
			
			// proceed with parent
			if( l_component != null )
				l_component = l_component.getParent();

		} while( l_component != null );

		LOG.log( Level.INFO, "No HelpID found."  );
		return null;
	}

	/**
	 * The device's context becomes a page prefix. For example, context "P1" and id "Speed" give
	 * "P1::Speed", and a null id gives "P1::". Without a device, or with no or an empty context,
	 * the id is returned unchanged.
	 */
	private static String addHelpContextPrefix( IDeviceObject device, String helpID )
	{
		String l_strHelpCtx = device != null ? device.getProperty( "HelpContext" ) : null;
		if( l_strHelpCtx != null && l_strHelpCtx.length() > 0 )
			return l_strHelpCtx + "::" + ( helpID != null ? helpID : "" );
		return helpID;
	}

	/**
	 * With no parent given, help is shown over the view controller's parent window.
	 */
	@Override
	public boolean execute()
	{
		return execute( null );
	}

	public boolean execute( Object parent )
	{
		boolean l_success = false;
		
		// Get help id.
		String l_helpID = (String) arguments.getValue( KEY_HELP_ID );
		Boolean l_findHelpID = (Boolean) arguments.getValue( KEY_FIND_HELP_ID );
		
		// Find the help id if forced or if none is set.
		if( ( l_findHelpID != null && l_findHelpID ) || l_helpID == null )
			l_helpID = findHelpID();

		// Retrieve context.
		final ViewController l_vc = AppContext.getBean( "ViewControllerHost", ViewControllerHost.class ).getViewController();

		ILayout l_layout = l_vc.getLayout();
		if(l_layout instanceof LegacySimpleLayout)
		{
			IDeviceObject l_device = AppContext.getBean( "ViewControllerHost", ViewControllerHost.class ).getViewController().getActiveDevice();

			// update help system device
			l_vc.getHelpSystem().setActiveDevice( l_device != null ? l_device.getName() : null );
	
			// add page prefix 
			if( l_helpID == null || !l_helpID.contains( "::" ) )
				l_helpID = addHelpContextPrefix( l_device, l_helpID );
		}
		
		// A disabled help system is reported to the user. Other help errors are only logged. Both
		// make the method return false.
		try
		{
			// Start help.
			l_vc.getHelpSystem().resolveHelpID( l_helpID ).show( parent == null ? l_vc.getParentWindow() : parent );
			l_success = true;
		}
		catch( HelpSystem.HelpDisabledException e )
		{
			MessageBox.showError( AppContext.getBean( "ViewControllerHost", ViewControllerHost.class ).getViewController().getParentWindow(), 
					Resources.getText( "TOOL_HELPSYSTEM_TITLE_ERROR" ), 
					Resources.getText( "TOOL_HELPSYSTEM_MSG_DISABLED" ) );
		}
		catch( HelpException e )
		{
			LOG.log( Level.SEVERE, "Error showing context help.", e );
		}
		
		return l_success;
	}
}
