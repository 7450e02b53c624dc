package de.galrivio.sopas.framework.frontend.treeview.visitor;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.interfaces.IPrintable;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Goes through the DevicePages of a device and creates the Printable instances with
 * the corresponding xml. Temporarily created pages are terminated after their xml has been fetched.
 *
 */
public class GetPrintXMLVisitor extends DevicePagesVisitor {

  private final static Logger LOG = Logger.getLogger(GetPrintXMLVisitor.class.getName());

  /**
   * Helper class holding the IDevicePage and a boolean flag - if be closed after getting xml data.
   *
   */
  public static class Printable {
    private final IDevicePage m_page;
    private final boolean m_doTerminate;

    public Printable(IDevicePage page, boolean closePage) {
      m_page = page;
      m_doTerminate = closePage;
    }

    /**
     * The xml is read before a temporary page is terminated. Only the first call on a temporary
     * page terminates it. A failure while terminating is logged, and the xml is still returned.
     */
    public String getXML() {
      // The cast holds because visitDevicePage only wraps pages that implement IPrintable.
      String f_xml = ((IPrintable)m_page).getXML();
      if (m_doTerminate) {
        try {
          m_page.terminate();
        } catch (Exception e) {
          LOG.log(Level.WARNING,"Error terminating temporary DevicePage " + m_page.getName(),e);
        }
      }
      return f_xml;
    }
  }

  /** the Printables collected by the visitor */
  private final List<Printable> m_printables = new ArrayList<Printable>();


  /**
   * Constructs a new Visitor
   *
   * @param treeController the controller
   * @param device the IDeviceObject that we want to collect data from
   * @param onlyDisplayedPages constructs the Visitor in "onlyDisplayedPages" mode which ignores pages that are not open
   */
  public GetPrintXMLVisitor(ITreeController treeController, IDeviceObject device, boolean onlyDisplayedPages) {
    super(treeController, device, onlyDisplayedPages);
  }

  /** @return get the Printable instances collected */
  public List<Printable> getPrintables() {
    // Returns the internal list itself, not a copy.
    return m_printables;
  }



  @Override
  protected int visitDevicePage(IDevicePage devicePage, boolean temp) {
    if (devicePage instanceof IPrintable) {
      // temp marks a page opened only for this visit. It is terminated later in getXML, not here,
      // so it stays open until its xml is read.
      m_printables.add(new Printable(devicePage, temp));
    }
    return CONTINUE;
  }


}
