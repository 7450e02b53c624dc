/*
 * Shows task help in a foldable group bar that is created once. setToolTaskHelp and
 * setDeviceTaskHelp get a TaskHelp from the TaskHelpManager singleton. Each passes it to
 * updateContent, which sets the bar title and rebuilds its groups. Only after that do they record
 * the id and the owner. getComponent hands out the bar's component for the caller to place in its
 * layout.
 */
package de.galrivio.sopas.framework.frontend.taskhelp;

import de.galrivio.sopas.gfb.HelpGroupBarFactory;
import de.galrivio.sopas.gfb.IFoldableGroup;
import de.galrivio.sopas.gfb.IHelpGroupBar;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Implementiert das Interface ITaskHelp.
 */
public class ETTaskHelp implements ITaskHelp {
   
	/**
	 * Logger.
	 */
   private static final Logger LOG = Logger.getLogger( ETTaskHelp.class.getName() );
	
	/**
	 * Resource Driver for externalized Application Resources.
	 */
	private static final ResourceDriver RES = ResourceDriver
			.getResourceDriver(ETTaskHelp.class);

	/**
	 * Helperbar.
	 */
	private final IHelpGroupBar m_helpBar;

	/**
	 * Defaultinhalte.
	 */
	private final List<IFoldableGroup> m_defaultContent;

	/**
	 * Id of the last request whose lookup did not throw. It stays null until the first call.
	 */
	private String m_helpId = null;

	/**
	 * Owner passed with that request. setToolTaskHelp resets it to null.
	 */
	private Object m_owner = null;

	public ETTaskHelp() {
		m_helpBar = HelpGroupBarFactory.createHelpGroupBar("TaskHelp", null);
		m_defaultContent = new ArrayList<>();
		
	      m_defaultContent.add(HelpGroupBarFactory.createHelpGroup("Default1",
	            (Icon) null, new JLabel("Default text"),""));
	      m_defaultContent.add(HelpGroupBarFactory.createHelpGroup("Default2",
		            (Icon) null, new JLabel("Default text"),""));
	   }

	public void setToolTaskHelp(String taskHelpId)
			throws TaskHelpNotFoundException {

		TaskHelpManager l_manager = TaskHelpManager.getInstance();

		// The lookup runs first, so if it throws, the previous id and owner stay recorded. A null
		// result still records the new id.
		updateContent(l_manager.getTaskHelp(taskHelpId));
		m_helpId = taskHelpId;
		m_owner = null;

	}

	public void setDeviceTaskHelp(String taskHelpId, Object owner)
			throws TaskHelpNotFoundException {

		TaskHelpManager l_manager = TaskHelpManager.getInstance();

		updateContent(l_manager.getTaskHelp(taskHelpId, owner));
		m_helpId = taskHelpId;
		m_owner = owner;
	}

	private void updateContent(TaskHelp taskHelp) {

		// The manager returns null when the id lacks the TASKHELP_ prefix, when the parse gives
		// null, or when the snippet is missing from the file. Here only the title changes to an
		// error; the groups of the previous help stay on the bar.
		if (taskHelp == null) {
			LOG.log( Level.SEVERE, "TaskHelp not found");
			Icon l_icon = new ImageIcon(RES.getImage("TaskHelp.error"));
			m_helpBar.updateTitle("Help Error", l_icon);
			return;
		}

		TaskHelpInfo l_content = taskHelp.getTaskHelpInfo();
		
		Icon l_icon = new ImageIcon(RES.getImage("TaskHelp.icon"));
		m_helpBar.updateTitle(l_content.getHeader(), l_icon);

		// The new groups replace those of the previous help. Only two levels are rendered: the
		// blocks of an inner block are not shown.
		m_helpBar.removeAllGroups();
		for (Iterator<?> it = l_content.getBlocks().iterator(); it.hasNext();) {

			BlockInfo l_blockInfo = (BlockInfo) it.next();
			
			// A block with a non-empty sub-block list becomes a group whose body is a nested bar
			// with one group per sub-block. Any other block shows its own HTML as the group body.
			if ( l_blockInfo.getBlocks() != null && l_blockInfo.getBlocks().size() > 0 ) {
				
				List<?> l_subBlocks = l_blockInfo.getBlocks();
				IHelpGroupBar l_subBar = HelpGroupBarFactory.createHelpGroupBar(null, null);
				
				for (Iterator<?> l_it2 = l_subBlocks.iterator(); l_it2.hasNext();) {
					BlockInfo l_innerBlock = (BlockInfo)l_it2.next();
					HtmlHelpDisplay l_display = new HtmlHelpDisplay(
							l_innerBlock.getContent(), taskHelp
									.getImageResolver());
					
					IFoldableGroup l_group = HelpGroupBarFactory.createHelpGroup(l_innerBlock.getTitle(), (Icon) null, l_display,l_innerBlock.getTitle());
					l_subBar.addGroup(l_group);
					
				}
				JComponent l_comp;
				// If the outer block has HTML of its own, it sits above the nested bar in the
				// NORTH region. With null content, the nested bar alone is the body.
				if ( l_blockInfo.getContent() != null ) {
					l_comp = new JPanel(new BorderLayout());
						l_comp.add( new HtmlHelpDisplay(l_blockInfo.getContent(), taskHelp.getImageResolver()), BorderLayout.NORTH );
						l_comp.add( l_subBar.getGroupFoldingBarComponent(), BorderLayout.CENTER );
				} else 
					l_comp = l_subBar.getGroupFoldingBarComponent();
				
			    // This matches the non-opaque HtmlHelpDisplay panes, so the surrounding group's
			    // background shows through.
			    l_comp.setOpaque(false);
				
				IFoldableGroup l_group = HelpGroupBarFactory.createHelpGroup(l_blockInfo.getTitle(), (Icon) null, l_comp, l_blockInfo.getTitle());
				m_helpBar.addGroup(l_group);
			} else {
				HtmlHelpDisplay l_display = new HtmlHelpDisplay(l_blockInfo
						.getContent(), taskHelp.getImageResolver());
				IFoldableGroup l_group = HelpGroupBarFactory.createHelpGroup(l_blockInfo.getTitle(), (Icon) null, l_display, l_blockInfo.getTitle() );
				m_helpBar.addGroup(l_group);

			}
			
			
		}

	}

	public JComponent getComponent() {
   	return m_helpBar.getGroupFoldingBarComponent();
	}

	public String getHelpId() {
		return m_helpId;
	}

	/**
	 * This is null after a tool help request.
	 */
	public Object getOwner() {
		return m_owner;
	}

}
