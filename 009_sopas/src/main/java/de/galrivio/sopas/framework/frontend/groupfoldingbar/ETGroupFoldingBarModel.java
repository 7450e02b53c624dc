/*
 * Holds the groups of one group folding bar, one FoldableGroup for each group info in the given
 * order, and answers the controller's index-based queries about them. initialize must run before
 * the groups are used. It gives each group a control group context for the shared container and
 * device, then hooks the shared policy listener so that any group's state change reaches all
 * registered model listeners. A group whose initialization throws is reported and terminated, and
 * it gets no listener. terminate unhooks the listener and terminates each group, logging failures
 * instead of throwing them.
 */
package de.galrivio.sopas.framework.frontend.groupfoldingbar;

import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.controlcontainer.ControlContainer;
import de.galrivio.sopas.framework.frontend.controlcontainer.IControlContainerListener;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.ContextFactory;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.IControlGroupContext;
import de.galrivio.sopas.framework.frontend.controlcontainer.groupinfo.IGroupInfoComponentFactory;
import de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.FoldableGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.GroupFoldingBarInfo;
import de.galrivio.sopas.gfb.IGfbModelListener;
import de.galrivio.sopas.gfb.IGroupFoldingBarModel;

import java.awt.Container;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

public class ETGroupFoldingBarModel implements IGroupFoldingBarModel
{
	private static final Logger LOG = Logger.getLogger( ETGroupFoldingBarModel.class.getName() );

	/**
	 * Because this is a HashSet, adding the same listener twice has no effect, and the order of
	 * notification is unspecified.
	 */
	private final Set<IGfbModelListener> m_listeners;
	private final List<FoldableGroup> m_groups;
	private final String m_name;
	private final IControlContainerListener m_policyListener;
	
	/**
	 * Turns every consistency, synchrony or visibility change of any group into one model-changed
	 * notification, and drops the new value.
	 */
	private class InnerGroupPolicyListener implements IControlContainerListener
	{

		public void consistentChanged( boolean isConsistent )
		{
	        fireModelChanged();
		}

		public void synchronChanged( boolean isSynchron )
		{
			fireModelChanged();
		}

		public void visibleChanged( boolean isVisible )
		{
			fireModelChanged();
		}
		
	}
	
	/**
	 * Constructor.
	 * 
	 * @param gfbInfo information
	 */
	public ETGroupFoldingBarModel( GroupFoldingBarInfo gfbInfo )
	{
		m_name = gfbInfo.getName();
		m_policyListener = new InnerGroupPolicyListener();
		
		// create one foldable group per group info
		m_groups = new ArrayList<FoldableGroup>();
		
		// Each element is cast to FoldableGroupInfo, so any other element type throws
		// ClassCastException here.
		for( Iterator<?> it = gfbInfo.getFoldableGroupInfos().iterator(); it.hasNext(); )
		{
			m_groups.add( new FoldableGroup( (FoldableGroupInfo)it.next() ) );
		}
		
		m_listeners = new HashSet<IGfbModelListener>();
	}
	
	public void initialize( Container container, IDeviceObject device, IGroupInfoComponentFactory groupInfoComponentFactory )
	{
		LOG.log( Level.FINE, "Begin initialization of GFB model of {0}", m_name );
		for( Iterator<FoldableGroup> it = m_groups.iterator(); it.hasNext(); )
		{
			FoldableGroup l_foldableGroup = it.next();
			// Each group's context combines that group's own control group info with the container
			// and device shared by all groups.
			IControlGroupContext l_context = new ContextFactory().createControlGroupContext( 
					l_foldableGroup.getControlGroupInfo(), container, device );
			
			try
			{
				l_foldableGroup.initialize( l_context, groupInfoComponentFactory );
				
				//////////////////////////////////////////////////////////////////////////////////
				// react on state changes
				l_foldableGroup.addControlContainerPolicyListener( m_policyListener );
			}
			catch( Exception l_exception )
			{
				// indicate error
				LOG.log( Level.SEVERE, "Error initializing FoldableGroup " + l_foldableGroup.getName(), l_exception );
				// Shows the error with the bar's container as its parent, then goes on to the next
				// group.
				MessageBox.showError( container, l_exception, "Error initializing FoldableGroup " + l_foldableGroup.getName() );
				
				// let's try to terminate the group we have started
				safelyTerminate( l_foldableGroup );
			}
		}
		// A single notification after the loop, sent even when some groups failed to initialize.
		fireModelChanged();
	}

	/**
	 * Logs and swallows termination errors so that one failing group does not stop the callers'
	 * loops over the remaining groups.
	 */
	private static void safelyTerminate( FoldableGroup l_foldableGroup )
	{
		try
		{
			l_foldableGroup.terminate();
		}
		catch( Exception l_terminateException )
		{
			LOG.log( Level.SEVERE, "Error terminating FoldableGroup" + l_foldableGroup, l_terminateException );
		}
	}
	
	/**
	 * Terminate the ETGroupFoldingBarModel.
	 */
	public void terminate()
	{
		for( Iterator<FoldableGroup> it = m_groups.iterator(); it.hasNext(); )
		{
			FoldableGroup l_foldableGroup = it.next();
			// The listener is removed first, so state changes raised while the group shuts down
			// trigger no model-changed events.
			l_foldableGroup.removeControlContainerPolicyListener( m_policyListener );
			safelyTerminate( l_foldableGroup );
		}
		LOG.log( Level.FINE, "Finished termination of GFB model of {0}", m_name );
	}
	
	/**
	 * Visibility is read from each group's component when this is called. For example, if group 1
	 * of groups 0 to 2 is hidden, the array holds groups 0 and 2 in that order.
	 */
	public ControlContainer[] getVisibleControlContainers()
	{
		List<FoldableGroup> l_tmp = new ArrayList<FoldableGroup>();
		
		for( int i=0; i<m_groups.size(); i++ )
		{
			if( isGroupVisible( i ) )
			{
				l_tmp.add( m_groups.get( i ) );
			}
		}
				
		// FoldableGroup extends ControlContainer, which lets the list fill a ControlContainer
		// array.
		return l_tmp.toArray( new ControlContainer[0] );
	}

	public void addGfbModelListener( IGfbModelListener listener )
	{
		m_listeners.add( listener );
	}

	/**
	 * Calls modelChanged on each registered listener while holding the model's lock, so concurrent
	 * fires run one after another.
	 */
	private synchronized void fireModelChanged()
	{
		LOG.log( Level.FINER, "Fire model changed." );
		for( Iterator<IGfbModelListener> it = m_listeners.iterator(); it.hasNext(); )
		{
			it.next().modelChanged();
		}
	}

	/**
	 * @param index, of which group
	 * @return the component of the group
	 */
	public JComponent getComponent( int index )
	{
		return getGroup( index ).getComponent();
	}
	
	/**
	 * The index is 0-based in list order. An index out of range throws IndexOutOfBoundsException,
	 * and this holds for every getter that takes an index.
	 */
	private FoldableGroup getGroup( int index )
	{
		return m_groups.get( index );
	}

	public int getGroupCount()
	{
		return m_groups.size();
	}

	public String getGroupFoldingBarName()
	{
		return m_name;
	}

	public String getName( int index )
	{
		return getGroup( index ).getName();
	}

    public Image getIcon( int index )
    {
    	return getGroup( index ).getIcon();
    }


	public boolean isInitiallyExpanded( int index )
	{
		// Inverts the stored collapsed flag.
		return !getGroup( index ).isInitiallyCollapsed();
	}

	public String getXorGroupSetName( int index )
	{
		return getGroup( index ).getXorGroupSetName();
	}

	public String getCaption( int index )
	{
		return getGroup( index ).getCaption();
	}

	public String getToolTipText( int index )
	{
		return getGroup( index ).getToolTip();
	}

	public boolean isGroupEnabled( int index )
	{
		// Enabled and visible states come from the group's live component, not from its static
		// info.
		return getGroup( index ).getComponent().isEnabled();
	}

	public boolean isGroupVisible( int index )
	{
		return getGroup( index ).getComponent().isVisible();
	}

	public void removeGfbModelListener( IGfbModelListener listener )
	{
		m_listeners.remove( listener );
	}
}
