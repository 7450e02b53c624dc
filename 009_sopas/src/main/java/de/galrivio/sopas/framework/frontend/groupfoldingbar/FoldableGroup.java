package de.galrivio.sopas.framework.frontend.groupfoldingbar;

import de.galrivio.sopas.framework.frontend.controlcontainer.ControlContainer;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.ContextFactory;
import de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.FoldableGroupInfo;

import javax.swing.JComponent;

/**
 * This class is specializing the ControlContainer as a foldable group.
 * 
 *
 */
public class FoldableGroup extends ControlContainer
{
	private final boolean m_initiallyCollapsed;
	private final String m_xorGroupSetName;
	
	public FoldableGroup( FoldableGroupInfo info )
	{
		// Each group gets its own ContextFactory. The control group info is taken from the
		// foldable group info.
		super( info.getControlGroupInfo(), new ContextFactory() );
		
		m_initiallyCollapsed = info.isInitiallyCollapsed();
		m_xorGroupSetName = info.getXorGroupSetName();
	}

	public boolean isInitiallyCollapsed()
	{
		return m_initiallyCollapsed;
	}
	
	public String getXorGroupSetName()
	{
		return m_xorGroupSetName;
	}
	
	/**
	 * Returns component to be used as OSH trigger for this group.
	 * 
	 */
	public JComponent getOshComponent()
	{
	    // Returns the value of the "ContextHelp" client property, or null if none is set. A value
	    // that is not a JComponent throws ClassCastException.
	    return (JComponent) getComponent().getClientProperty( "ContextHelp" ); 
	}
}
