package de.galrivio.sopas.framework.frontend.treeview.visitor;

import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;

import javax.swing.tree.TreeModel;

/**
 * Finds the page context for an ident, preferring one with the same tree node id over a plain
 * equals match.
 */
public class FindPageContextVisitor implements ITreeNodeVisitor
{
	private final DevicePageIdent m_pageIdent;
	IDevicePageContext m_simpleResult = null;
	IDevicePageContext m_nodeIdResult = null;

	public FindPageContextVisitor(final DevicePageIdent pageIdent)
	{
		m_pageIdent = pageIdent;
	}

	public IDevicePageContext getSearchResult()
	{
		// The exact tree position match wins; otherwise the first equal context found is used, or
		// null.
		if (m_nodeIdResult != null)
		{
			return m_nodeIdResult;
		}
		else
		{
			return m_simpleResult;
		}
	}

	public int visit(final TreeModel model, final Object node)
	{
		if (node instanceof IDevicePageContext)
		{
			final DevicePageIdent l_currentPageIdent = ((IDevicePageContext) node).getDevicePageIdent();
			// Only an exact tree node id match ends the search, so without one the whole tree is
			// walked.
			if (m_pageIdent.equals(l_currentPageIdent))
			{
				// remember first find even if it does not have the correct tree position
				if (m_simpleResult == null)
				{
					m_simpleResult = (IDevicePageContext) node;
				}
				// does it have the same tree node id?
				if (m_pageIdent.hasSameTreeNodeId(l_currentPageIdent))
				{
					m_nodeIdResult = (IDevicePageContext) node;
					// found, end the search
					return 2;
				}
			}
		}
		return 0;
	}

}
