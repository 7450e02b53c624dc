/*
 * Installs the compound handler on one JTree, saving its previous transfer handler, drop mode and
 * drag flag so terminate can put them back.
 */
package de.galrivio.sopas.framework.frontend.dnd.compound;

import java.util.List;

import javax.swing.DropMode;
import javax.swing.JTree;
import javax.swing.TransferHandler;

public class TreeTransferHandler extends CompoundTransferHandler
{
	private static final long serialVersionUID = 6939444241678866252L;

	private JTree m_tree;
	private TransferHandler m_oldTransferHandler;
	private DropMode m_oldDropMode;
	private boolean m_oldDragEnabled;

	public TreeTransferHandler(List<?> transferSupports)
	{
		super(transferSupports);
	}
	
	public void initialize(JTree tree, DropMode dropMode)
	{
		// Restores any earlier tree first, so calling initialize twice does not lose its original
		// settings.
		terminate();
		
		m_tree = tree;

		m_oldTransferHandler = m_tree.getTransferHandler();
		m_oldDropMode = m_tree.getDropMode();
		m_oldDragEnabled = m_tree.getDragEnabled();

		m_tree.setTransferHandler(this);
		m_tree.setDropMode(dropMode);
		m_tree.setDragEnabled(true);
	}

	public void terminate()
	{
		if(m_tree!=null)
		{
			m_tree.setTransferHandler(m_oldTransferHandler);
			m_tree.setDropMode(m_oldDropMode);
			m_tree.setDragEnabled(m_oldDragEnabled);

			m_oldTransferHandler = null;
			m_oldDropMode = null;
			m_oldDragEnabled = false;
			
			// Clearing the tree makes a second terminate a no-op.
			m_tree = null;
		}
	}
}
