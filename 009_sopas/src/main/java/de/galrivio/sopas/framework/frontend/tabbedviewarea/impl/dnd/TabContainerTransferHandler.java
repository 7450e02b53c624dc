/*
 * Lets tabs be dragged out of one TabContainer and dropped onto another, and also accepts dropped
 * device pages to open in this container. A platform drag gesture on the container starts a MOVE
 * export whose transferable holds the selected tab. On drop, importData re-parents a dropped tab
 * with hide, terminate, initialize and show calls, and asks the tree controller to open a dropped
 * device page at the panel's current index. initialize wires the handler and a gesture recognizer
 * to the container, and terminate undoes both.
 */
package de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.dnd;

import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;
import de.galrivio.sopas.framework.frontend.dnd.DNDDevicePageTransferable;
import de.galrivio.sopas.framework.frontend.dnd.DevicePageTransferable;
import de.galrivio.sopas.framework.frontend.interfaces.IShowable;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.TabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.TabContainer;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * DragDropGesture handler for the tabs on the TabContainer
 * 
 */
public class TabContainerTransferHandler extends TransferHandler {
	
	private static final long serialVersionUID = 1L;

	private transient TabViewPanel m_tabViewPanel;
	
	private TabContainer m_tabContainer;
	
	private transient MyDragGestureListener m_dragListener;
	private DragGestureRecognizer m_dragGestureRecognizer;
	
	/** Local DND Handler */
	private final class MyDragGestureListener implements DragGestureListener {
		/* interface DragGestureListener */
		public void dragGestureRecognized(DragGestureEvent dge) {
			// Relies on initialize having made this handler the container's transfer handler, so
			// exportAsDrag ends in createTransferable below.
			m_tabContainer.getTransferHandler().exportAsDrag(m_tabContainer, dge.getTriggerEvent(), TabContainerTransferHandler.MOVE);
		}
	}
	
	/** internal transferable class */
	static class TabTransferable implements Transferable {
		/**
		 * Flavor used between tab containers; getTransferData returns the wrapped Component
		 * whatever flavor is requested.
		 */
		static final DataFlavor TAB_FLAVOR = new DataFlavor(TabTransferable.class, "Tab");
		static final DataFlavor[] FLAVORS = { TAB_FLAVOR };
		private final Component m_tab;

		private TabTransferable(Component tab) {
			m_tab = tab;
		}

		/* interface Transferable */
		public DataFlavor[] getTransferDataFlavors() {
			return FLAVORS;
		}

		/* interface Transferable */
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return flavor.equals(TAB_FLAVOR);
		}

		/* interface Transferable */
		public Object getTransferData(DataFlavor flavor) {
			return m_tab;
		}
	}


	/**
	 * To get all necessary objects/components etc.
	 * 
	 * @param tabViewPanel
	 * @param tabContainer
	 */
	public void initialize(TabViewPanel tabViewPanel, TabContainer tabContainer) {
		m_tabViewPanel = tabViewPanel;
		m_tabContainer = tabContainer;
		m_tabContainer.setTransferHandler(this);
		
		m_dragListener = new MyDragGestureListener();
        DragSource l_dragSource = DragSource.getDefaultDragSource();
        // The recognizer turns mouse drags on the container into dragGestureRecognized calls on
        // m_dragListener.
        m_dragGestureRecognizer = l_dragSource.createDefaultDragGestureRecognizer(m_tabContainer, TabContainerTransferHandler.MOVE, m_dragListener);
	}
	
	public void terminate() {
		if (m_dragGestureRecognizer != null) {
			// Detaching the component first stops further gestures from being recognized before
			// the listener is removed.
			m_dragGestureRecognizer.setComponent(null);
			m_dragGestureRecognizer.removeDragGestureListener(m_dragListener);
			m_dragGestureRecognizer = null;
		}
		
		if (m_dragListener != null) {
			m_dragListener = null;
		}
		if (m_tabContainer != null) {
			m_tabContainer.setTransferHandler(null);
			m_tabContainer = null;
		}
		m_tabViewPanel = null;
	}

	/** override */
	@Override
	public boolean canImport(TransferSupport support) {
		// A drop is accepted when any one of the three flavors is offered.
		boolean l_result = support.isDataFlavorSupported(TabTransferable.TAB_FLAVOR);
		l_result = l_result || support.isDataFlavorSupported(DNDDevicePageTransferable.DATA_FLAVOR);
		l_result = l_result || support.isDataFlavorSupported(DevicePageTransferable.DEVICE_PAGE_FLAVOR);
		return l_result;
	}

	/** override */
	@Override
	public boolean importData(TransferHandler.TransferSupport support) {
		try {
			Transferable l_transferable = support.getTransferable();

			if (support.isDataFlavorSupported(TabTransferable.TAB_FLAVOR)) {
				Component l_tab = (Component) l_transferable.getTransferData(TabTransferable.TAB_FLAVOR);
				// A null tab, or a tab dropped back onto its own container, is left as it is.
				if (l_tab != null && l_tab.getParent() != m_tabContainer) {
					// fire hidden event to old parent tabContainer
					if (l_tab instanceof IShowable) {
						((IShowable) l_tab).componentHidden();
					}
					// terminate if neccessary
					if (l_tab instanceof IViewElement) {
						// The tab is terminated while still under its old container, then added
						// here, which in AWT detaches it from its old parent, and only then
						// initialized again.
						IViewElement l_ve = (IViewElement) l_tab;
						if (l_ve.isInitialized()) {
							l_ve.terminate();
						}
					}
					// move to new parent tabContainer
					m_tabContainer.add(l_tab);
					// initialize if neccessary
					if (l_tab instanceof IViewElement) {
						((IViewElement) l_tab).initialize();
					}

					// fire shown event to new parent tabContainer
					if (l_tab instanceof IShowable) {
						((IShowable) l_tab).componentShown();
					}
				}
					
			}
			if (support.isDataFlavorSupported(DevicePageTransferable.DEVICE_PAGE_FLAVOR)) {
				IDevicePageContext l_pageContext = (IDevicePageContext) l_transferable
						.getTransferData(DevicePageTransferable.DEVICE_PAGE_FLAVOR);

				// Making the drop target the panel's current component first means
				// getCurrentComponentIndex yields this container's index for openDevicePageIn.
				m_tabViewPanel.setCurrentComponent(m_tabContainer);
				m_tabViewPanel.getTabViewController().getTreeController()
						.openDevicePageIn(l_pageContext, m_tabViewPanel.getCurrentComponentIndex());
			}

			return true;
		}
		catch (Exception e) {
			// Any failure, such as getTransferData rejecting a flavor or a failing cast, reports
			// the drop as not imported.
			return false;
		}
	}

	/** override */
	@Override
	public int getSourceActions(JComponent c) {
		return TabContainerTransferHandler.MOVE;
	}
	
	/** override */
	@Override
	protected Transferable createTransferable(JComponent c) {
		// The dragged tab is the one selected when the drag starts, not the component passed in,
		// which is the container itself.
		return new TabTransferable(m_tabContainer.getSelectedComponent());
	}	
}
