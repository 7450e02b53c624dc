/*
 * Base visitor that finds the device-page contexts of one device during a tree walk and hands each
 * obtained page to visitDevicePage. That method's int result becomes the walk flag, so subclasses
 * supply only visitDevicePage.
 */
package de.galrivio.sopas.framework.frontend.treeview.visitor;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;

import javax.swing.tree.TreeModel;

abstract class DevicePagesVisitor implements ITreeNodeVisitor
{

	private final ITreeController m_controller;
	private final IDeviceObject m_device;
	private final boolean m_onlyDisplayedPages;

	public DevicePagesVisitor(final ITreeController controller, final IDeviceObject device,
	                          final boolean onlyDisplayedPages)
	{
		m_controller = controller;
		m_device = device;
		m_onlyDisplayedPages = onlyDisplayedPages;
	}

	public IDeviceObject getDevice()
	{
		return m_device;
	}

	public int visit(final TreeModel model, final Object node)
	{
		// Nodes that are not page contexts return 0, so the walk continues into them.
		int l_flag = 0;

		if (node instanceof IDevicePageContext) {
			final IDevicePageContext l_devicePageContext = (IDevicePageContext) node;
			// Devices are matched by reference, not by equals.
			if (m_device == l_devicePageContext.getDevice()) {
				l_flag = obtainAndVisitDevicePage(l_devicePageContext);
			} else {
				// device page context belongs to another device, skip its subtree
				l_flag = 1;
			}
		}

		return l_flag;
	}

	protected int obtainAndVisitDevicePage(final IDevicePageContext devicePageContext)
	{
		// The anonymous strategy wraps visitDevicePage's int in an Integer. useDevicePage is
		// passed Integer 0 as its second argument, and its return value is cast back and unboxed.
		final Integer l_result = (Integer) new UseDevicePageStrategy(m_controller, m_onlyDisplayedPages)
			{
				@Override
				protected Object usePage(final IDevicePageContext context, final IDevicePage page,
				                         final boolean doTerminate)
				{
					return new Integer(visitDevicePage(page, doTerminate));
				}

			}.useDevicePage(devicePageContext, new Integer(0));
		return l_result;
	}

	protected abstract int visitDevicePage(IDevicePage page, boolean doTerminate);

	public ITreeController getTreeController()
	{
		return m_controller;
	}

}
