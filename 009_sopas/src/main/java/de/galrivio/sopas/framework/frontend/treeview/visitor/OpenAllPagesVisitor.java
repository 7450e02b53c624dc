package de.galrivio.sopas.framework.frontend.treeview.visitor;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.context.IDeviceContext;
import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;

import javax.swing.tree.TreeModel;

/**
 * The visitor that opens all pages in the TreeModel
 */
public class OpenAllPagesVisitor implements ITreeNodeVisitor {

  private final ITreeController m_treeController;
  private final IDeviceObject m_device;

  /**
   * Constructs the Visitor
   *
   * @param treeController the controller
   * @param device the device
   */
  public OpenAllPagesVisitor(ITreeController treeController, IDeviceObject device) {
    m_treeController  =treeController;
    m_device = device;
  }

  /** {@inheritDoc} */
  public int visit(TreeModel treeModel, Object treeNode) {
    // Cut if this is a DeviceContext but not the DeviceContext we are looking for
    if (treeNode instanceof IDeviceContext) {
      // Cutting another device's context skips its whole subtree, so those pages are never
      // reached. Devices are compared by identity, not by equals.
      IDeviceContext dc =(IDeviceContext)treeNode;
      if (m_device != dc.getDevice()) {
        return CUT;
      }
    }
    if (treeNode instanceof IDevicePageContext) {
      IDevicePageContext dpc = (IDevicePageContext)treeNode;
      // The device is checked again here, so a page context reached outside a matching
      // IDeviceContext is still not opened for another device.
      if (m_device==dpc.getDevice()) {
        m_treeController.openDevicePage(dpc);
      }
    }
    return CONTINUE;
  }

}
